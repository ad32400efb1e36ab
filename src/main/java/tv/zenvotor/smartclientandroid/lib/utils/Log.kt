package tv.zenvotor.smartclientandroid.lib.utils

import android.content.Context
import dev.ixbelio.utils.android.AndroidLog
import dev.ixbelio.utils.log.LogLevel

/**
 * Sets up the SDK's logging: every message goes to Android's log and to the [LogCache].
 */
object Log {

    /**
     * Whether the messages are also kept in the [LogCache]. Set by the [LogCacheElement] on
     * each message.
     */
    var useLogCache: Boolean = false

    /**
     * May be called more than once: AndroidLog.initialize clears the elements before adding its own.
     */
    fun initialize(context: Context) {
        AndroidLog.initialize(
            tag = context.applicationInfo.loadLabel(context.packageManager).toString(),
            logLevel = LogLevel.VERBOSE
        )
        dev.ixbelio.utils.log.Log += LogCacheElement(true)
    }
}
