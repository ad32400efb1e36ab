package dev.ixbelio.utils.log

/**
 * Built by logV/logD/logE: the message to log (the logged value when left null) and an optional filter.
 */
class LogContext {
    var message: String? = null
    var logFilter: LogFilter? = null
    val m: String get() = message ?: ""
    val f: LogFilter? get() = logFilter
}

@PublishedApi
internal inline fun <T> T?.logAt(level: LogLevel, block: LogContext.(T?) -> Unit): T {
    val context = LogContext().apply { block(this@logAt) }
    Log.log(level, context.message ?: "$this", context.f)
    @Suppress("UNCHECKED_CAST")
    return this as T
}

/**
 * Logs the receiver (or the message set in block) at VERBOSE and returns the receiver unchanged, null included.
 */
inline fun <T> T?.logV(block: LogContext.(T?) -> Unit): T = logAt(LogLevel.VERBOSE, block)

inline fun <T> T?.logD(block: LogContext.(T?) -> Unit): T = logAt(LogLevel.DEBUG, block)

inline fun <T> T?.logE(block: LogContext.(T?) -> Unit): T = logAt(LogLevel.EXCEPTION, block)
