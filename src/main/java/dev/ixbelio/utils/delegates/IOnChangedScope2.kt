package dev.ixbelio.utils.delegates

/**
 * What an on-change callback sees: the new value, the one before it and the earlier values, oldest first
 * (the last is previousValue; the new value is not included).
 */
interface IOnChangedScope2<out P, T> {
    val value: T
    val previousValue: T?
    val previousValues: List<T?>
}
