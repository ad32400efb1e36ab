package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import kotlinx.coroutines.channels.Channel

/**
 * Consumes exactly one result string per call and suspends until it arrives.
 */
internal suspend fun WebViewHolder.waitForResult(resultChannel: Channel<String>): String? {
    val receive = resultChannel.receive()
    return WebViewHolder.parseJsString(receive)
}
