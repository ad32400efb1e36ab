/*
 * Durations held as milliseconds, built from Int counts of seconds or milliseconds.
 */
package dev.ixbelio.utils.time.duration

/**
 * A duration in milliseconds.
 */
interface IDurationEx {
    val millis: Long
}

internal data class DurationEx(override val millis: Long) : IDurationEx

/**
 * The 1000L makes the product a Long, so 3_000_000.seconds gives 3_000_000_000 ms and does not
 * wrap like Int math would.
 */
val Int.seconds: IDurationEx get() = DurationEx(this * 1000L)

val Int.milliseconds: IDurationEx get() = DurationEx(toLong())
