/*
 * Holds log messages per level in bounded FIFOs and renders them as time-sorted HTML lines colored
 * by level. addMsg stores a message on a coroutine, then rebuilds the whole formatted list and
 * hands it to every listener. logLevel filters only the rendered output. reset swaps in empty
 * buffers.
 */
package tv.zenvotor.smartclientandroid.lib.utils

import dev.ixbelio.utils.coroutines.builder.launchEx
import dev.ixbelio.utils.coroutines.scope.DefaultCoroutineScope
import dev.ixbelio.utils.log.Log
import dev.ixbelio.utils.log.LogLevel
import dev.ixbelio.utils.misc.FiFo
import dev.ixbelio.utils.time.ITimeEx
import dev.ixbelio.utils.time.toTime

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

object LogCache {

    private const val MAX_MESSAGES_PER_LEVEL = 128

    private val scope = DefaultCoroutineScope(LogCache::class.java.simpleName)

    /**
     * One buffer per LogLevel, each limited to MAX_MESSAGES_PER_LEVEL entries.
     */
    private val cache = HashMap<LogLevel, FiFo<Pair<ITimeEx, String>>>()

    /**
     * A copy-on-write list, so listeners can be added or removed while addMsg iterates over them.
     */
    val listener = CopyOnWriteArrayList<(List<String>) -> Unit>()

    /**
     * Fills the map so every level has a buffer before the first addMsg.
     */
    init {
        reset()
    }

    fun reset() {
        cache.clear()
        LogLevel.values().forEach {
            cache[it] = FiFo(MAX_MESSAGES_PER_LEVEL)
        }
    }

    /**
     * Copies the entries before iterating, keeps levels at or above logLevel by enum order, and
     * merges all levels into one timeline by timestamp.
     */
    fun getMessagesFormatted(): List<String> =
        ArrayList(cache.entries)
            .filter {
                it.key >= logLevel && !it.value.isEmpty()
            }
            .flatMap { entry ->
                entry.value.filterNotNull().map {
                    Triple(entry.key, it.first, it.second)
                }
            }
            .sortedBy { it.second.millis }
            .map {
                "<font color=\"${getColor(it.first)}\">${
                    SimpleDateFormat(
                        "HH:mm:ss:SSS",
                        Locale.getDefault()
                    ).format(Date(it.second.millis))
                } ${it.first.short}: ${it.third}</font>"
            }

    private fun getColor(level: LogLevel) = when (level) {
        LogLevel.VERBOSE -> "#4169E1"
        LogLevel.DEBUG -> "#6B8E23"
        LogLevel.INFO -> "#FF8C00"
        LogLevel.WARNING -> "#FF0000"
        LogLevel.EXCEPTION -> "#FF00FF"
    }

    fun addMsg(
        level: LogLevel,
        msg: String,
        timestamp: Long = System.currentTimeMillis()
    ) {
        // Runs asynchronously, so the message and the listener call happen after addMsg returns.
        scope.launchEx {
            cache[level]?.put(timestamp.toTime() to msg)

            getMessagesFormatted().let { messages ->
                listener.forEach {
                    it.invoke(messages)
                }
            }
        }.asUnit()
    }

    // Only filters what getMessagesFormatted() returns; the cache keeps the messages of every level.
    var logLevel: LogLevel = Log.logLevel

}
