package dev.ixbelio.utils.time

/**
 * A point in time as epoch milliseconds.
 */
interface ITimeEx {
    val millis: Long
}

private data class TimeEx(override val millis: Long) : ITimeEx

fun Long.toTime(): ITimeEx = TimeEx(this)
