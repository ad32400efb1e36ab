package tv.zenvotor.smartclientandroid.lib.utils

/**
 * Runs [block] when [value] is null.
 */
fun ifN(value: Any?, block: () -> Unit) {
    if (value == null) block()
}
