/*
 * Sends true to the holder's page-finished channel, if one is set, ignoring pageFinished.
 */
package tv.zenvotor.smartclientandroid.lib.smartcorefacade

internal suspend fun WebViewHolder.onPageFinished(pageFinished: Boolean) {
    onPageFinishedCalled?.send(true)
}
