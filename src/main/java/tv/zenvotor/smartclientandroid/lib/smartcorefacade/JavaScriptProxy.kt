package tv.zenvotor.smartclientandroid.lib.smartcorefacade

/**
 * Sends the commands to SmartCore's JavaScript and keeps the state the calls need.
 */
internal interface JavaScriptProxy : CoreCommandDispatcher, IWebViewHolder {
    /**
     * The object SmartCore calls back.
     */
    val jsInterface: SmartCoreJsInterface

    /**
     * SmartCore has loaded the ad tag.
     */
    fun onAdTagLoaded(usesAutoPlay: Boolean)
}
