/*
 * Suspends until the page-finished channel yields a value, then returns that value.
 */
package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import kotlinx.coroutines.channels.Channel

internal suspend fun suspendUntilOnPageFinishedGetsCalled(onPageFinishedCalled: Channel<Boolean>): Boolean =
    onPageFinishedCalled.receive()
