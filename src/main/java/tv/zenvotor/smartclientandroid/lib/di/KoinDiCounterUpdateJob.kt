package tv.zenvotor.smartclientandroid.lib.di
