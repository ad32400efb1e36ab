/*
 * A log element that copies each message into LogCache when built with useLogCache true and the
 * level is non-null, then returns the message unchanged.
 */
package tv.zenvotor.smartclientandroid.lib.utils

import dev.ixbelio.utils.log.LogElement
import dev.ixbelio.utils.log.LogLevel

class LogCacheElement(
    private val useLogCache: Boolean
) : LogElement {
    override fun log(level: LogLevel?, msg: String): String {
        val useLogCache = useLogCache.also { isLogCache ->
            if (isLogCache) {
                level?.let { LogCache.addMsg(it, msg) }
            }
        }
        // Every call also sets the shared Log.useLogCache flag to this element's value.
        Log.useLogCache = useLogCache
        return msg
    }
}
