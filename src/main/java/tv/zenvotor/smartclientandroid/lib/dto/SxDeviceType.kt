package tv.zenvotor.smartclientandroid.lib.dto

import android.content.Context
import android.content.res.Configuration

enum class SxDeviceType {
    PHONE,
    TABLET,
    TV;

    companion object {
        /**
         * A television by its UI mode, a tablet from a smallest width of 600 dp, else a phone.
         */
        fun getDeviceType(context: Context): SxDeviceType {
            val configuration = context.resources.configuration
            return when {
                configuration.uiMode and Configuration.UI_MODE_TYPE_MASK == Configuration.UI_MODE_TYPE_TELEVISION -> TV
                configuration.smallestScreenWidthDp >= 600 -> TABLET
                else -> PHONE
            }
        }
    }
}
