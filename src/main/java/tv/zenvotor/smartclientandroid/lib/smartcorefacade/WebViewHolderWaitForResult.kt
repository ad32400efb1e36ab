/*
 * Suspends for the next raw result on the channel and returns it passed through
 * WebViewHolder.parseJsString.
 */
package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import kotlinx.coroutines.channels.Channel

internal suspend fun WebViewHolder.waitForResult(resultChannel: Channel<String>): String? {
    return WebViewHolder.parseJsString(resultChannel.receive())
}
