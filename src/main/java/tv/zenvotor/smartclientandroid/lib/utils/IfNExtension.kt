package tv.zenvotor.smartclientandroid.lib.utils

/**
 * Runs [block] when the receiver is null. Lives apart from the function form in IfN.kt, as both
 * have the same JVM signature.
 */
fun <T> T?.ifN(block: () -> Unit) {
    if (this == null) block()
}
