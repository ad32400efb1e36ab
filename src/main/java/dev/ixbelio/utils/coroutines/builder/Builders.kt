package dev.ixbelio.utils.coroutines.builder

import dev.ixbelio.utils.UtilsSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.cancellation.CancellationException

private fun Throwable.report() {
    if (UtilsSettings.PRINT_EXCEPTIONS) {
        System.err.println("${javaClass.simpleName}: $message")
        printStackTrace()
    }
}

/**
 * Launches block in this scope, holding mutex (when given) for the whole block. An exception ends the block without
 * cancelling the scope; it is printed when PRINT_EXCEPTIONS is on. Cancellation is never printed.
 */
fun CoroutineScope.launchEx(mutex: Mutex? = null, block: suspend CoroutineScope.(CoroutineScope) -> Unit): Job =
    launch {
        try {
            if (mutex == null) block(this) else mutex.withLock { block(this) }
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            t.report()
        }
    }

/**
 * Runs block in context; returns null when it throws (anything but cancellation).
 */
suspend fun <T> withContextEx(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T? =
    withContextEx(null, context, block)

/**
 * Runs block in context; returns onException when it throws (anything but cancellation).
 */
suspend fun <T> withContextEx(onException: T, context: CoroutineContext, block: suspend CoroutineScope.() -> T): T =
    try {
        withContext(context, block)
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        t.report()
        onException
    }
