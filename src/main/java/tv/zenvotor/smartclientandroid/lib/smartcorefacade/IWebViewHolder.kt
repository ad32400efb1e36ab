package tv.zenvotor.smartclientandroid.lib.smartcorefacade

/**
 * Holds the WebView that runs SmartCore.
 */
internal interface IWebViewHolder : Releasable {
    /**
     * Creates the WebView and loads SmartCore into it. Returns at once; the page loads later.
     */
    fun initialize()

    /**
     * Evaluates [script] once the page has loaded and returns the JSON-encoded result.
     */
    suspend fun evaluateJavaScript(script: String): String?
}
