package tv.zenvotor.smartclientandroid.lib.utils

/**
 * Discards the receiver, so an expression body can return Unit.
 */
@Suppress("UnusedReceiverParameter")
fun Any?.asUnit() = Unit
