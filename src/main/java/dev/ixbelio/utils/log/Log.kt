package dev.ixbelio.utils.log

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

object Log {

    /**
     * Messages below this level are dropped.
     */
    @Volatile
    var logLevel = LogLevel.VERBOSE

    private val elements = CopyOnWriteArrayList<LogElement>()

    private var addDate = false
    private var addTime = false
    private var addFunction = false
    private var addThread = false
    private var addCallOrigin = false

    fun v(msg: String = "", filter: LogFilter? = null) = log(LogLevel.VERBOSE, msg, filter)
    fun d(msg: String = "", filter: LogFilter? = null) = log(LogLevel.DEBUG, msg, filter)
    fun i(msg: String = "", filter: LogFilter? = null) = log(LogLevel.INFO, msg, filter)
    fun w(msg: String = "", filter: LogFilter? = null) = log(LogLevel.WARNING, msg, filter)
    fun e(msg: String = "", filter: LogFilter? = null) = log(LogLevel.EXCEPTION, msg, filter)

    /**
     * Adds element at the end of the pipeline; each element gets what the previous one returned.
     */
    operator fun plusAssign(element: LogElement) {
        elements += element
    }

    /**
     * Removes every element and chooses what is put in front of each message: date, time, calling function,
     * thread, and call origin (file:line).
     */
    fun clearElements(addDate: Boolean, addTime: Boolean, addFunction: Boolean, addThread: Boolean, addCallOrigin: Boolean) {
        elements.clear()
        this.addDate = addDate
        this.addTime = addTime
        this.addFunction = addFunction
        this.addThread = addThread
        this.addCallOrigin = addCallOrigin
    }

    @PublishedApi
    internal fun log(level: LogLevel, msg: String, filter: LogFilter?) {
        if (level < logLevel || filter?.pass() == false) return
        elements.fold(prefix() + msg) { message, element -> element.log(level, message) }
    }

    private fun prefix(): String {
        val parts = ArrayList<String>()
        if (addDate || addTime) {
            val pattern = listOfNotNull("yyyy-MM-dd".takeIf { addDate }, "HH:mm:ss.SSS".takeIf { addTime })
            parts += SimpleDateFormat(pattern.joinToString(" "), Locale.US).format(Date())
        }
        if (addThread) parts += "[${Thread.currentThread().name}]"
        if (addFunction || addCallOrigin) {
            // The first frame outside this package is the caller (logV/logD/logE are inlined into it).
            Throwable().stackTrace.firstOrNull { !it.className.startsWith("dev.ixbelio.utils.log.") }?.let {
                parts += (if (addFunction) "${it.className.substringAfterLast('.')}.${it.methodName}" else "") +
                        (if (addCallOrigin) "(${it.fileName}:${it.lineNumber})" else "")
            }
        }
        return if (parts.isEmpty()) "" else parts.joinToString(" ", postfix = ": ")
    }
}
