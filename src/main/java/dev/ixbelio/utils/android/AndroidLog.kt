/*
 * Sends the shared Log facility's output to Android logcat. initialize sets the global level,
 * resets Log's elements and adds either this object or PrintLn as an output. log forwards each
 * message to the android.util.Log call for its level.
 */
package dev.ixbelio.utils.android

import android.util.Log
import dev.ixbelio.utils.log.LogElement
import dev.ixbelio.utils.log.LogLevel
import dev.ixbelio.utils.log.PrintLn

object AndroidLog: LogElement {

    var tag = ""

    override fun log(level: LogLevel?, msg: String): String {
        // A null level, or any level not listed, falls back to info.
        when(level) {
            LogLevel.VERBOSE -> Log.v(tag, msg)
            LogLevel.DEBUG -> Log.d(tag, msg)
            LogLevel.INFO -> Log.i(tag, msg)
            LogLevel.WARNING -> Log.w(tag, msg)
            LogLevel.EXCEPTION -> Log.e(tag, msg)
            else -> Log.i(tag, msg)
        }
        return msg
    }

    fun initialize(tag: String? = null,
                   addTime: Boolean = false,
                   addCallOrigin: Boolean = false,
                   useSystemOut: Boolean = false,
                   logLevel: LogLevel = LogLevel.WARNING) {
        // A null tag keeps the current tag, which starts empty.
        this.tag = tag ?: this.tag
        dev.ixbelio.utils.log.Log.logLevel = logLevel
        dev.ixbelio.utils.log.Log.clearElements(false, addTime,  true, false, addCallOrigin)
        dev.ixbelio.utils.log.Log += if(useSystemOut) PrintLn else this
    }
}
