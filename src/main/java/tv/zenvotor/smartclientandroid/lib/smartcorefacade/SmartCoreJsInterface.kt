package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import android.webkit.JavascriptInterface

/**
 * Exposes the methods that are called by SmartCore JavaScript to the Java world (SxPlayer).
 *
 * @see android.webkit.WebView.addJavascriptInterface
 * @see android.webkit.JavascriptInterface
 */
internal interface SmartCoreJsInterface {

    /**
     * Called by SmartCore to get the current error that SmartCore is experiencing.
     *
     * @return The error as string
     */
    @JavascriptInterface
    @Suppress("FunctionNaming")
    fun `getError`(): String?

    /**
     * Called by SmartCore to get the current player size.
     *
     * @return A string representing the size of the player.
     */
    @JavascriptInterface
    @Suppress("FunctionNaming")
    fun `getPlayerSize`(): String?

    /**
     * Returns a string representing the size of the viewport.
     *
     * @return A string representing the size of the viewport.
     */
    @JavascriptInterface
    @Suppress("FunctionNaming")
    fun `getViewportSize`(): String?

    /**
     * Called by SmartCore to notify the plugin, that a new ad tag has been loaded.
     * @param usesAutoPlay Whether autoplay should be used.
     */
    @JavascriptInterface
    @Suppress("FunctionNaming")
    fun `onAdTagLoaded`(usesAutoPlay: Boolean)

    /**
     * Called by SmartCore to notify the plugin, that a url has been requested.
     * @param url The requested url.
     */
    @JavascriptInterface
    @Suppress("FunctionNaming")
    fun `onCoreRequestedUrl`(url: String)

    /**
     * Called by SmartCore for certain events that happened in SmartCore.
     *
     * @param adInfoHeader The AdInfoHeader object containing the event.
     */
    @JavascriptInterface
    @Suppress("FunctionNaming")
    fun `onEventCallback`(adInfoHeader: String?)

    /**
     * Gets the duration of the current media.
     *
     * @return the duration of the media.
     */
    @JavascriptInterface
    @Suppress("FunctionNaming")
    fun `onGetCurrentMediaDuration`(): Float

    /**
     * Gets the current position of the media.
     *
     * @return The position of the media.
     */
    @JavascriptInterface
    @Suppress("FunctionNaming")
    fun `onGetCurrentMediaPosition`(): Float

    /**
     * Returns the volume level of the media.
     *
     * @return The volume level of the media.
     */
    @JavascriptInterface
    @Suppress("FunctionNaming")
    fun `onGetVolume`(): Float

    /**
     * Checks if the volume is muted.
     *
     * @return true if the volume is muted, false otherwise.
     */
    @JavascriptInterface
    @Suppress("FunctionNaming")
    fun `onIsMuted`(): Boolean

    /**
     * Checks if the video is paused.
     *
     * @return true if the video is paused, false otherwise
     */
    @JavascriptInterface
    @Suppress("FunctionNaming")
    fun `onIsPaused`(): Boolean

    /**
     * Loads a media file from the specified URL. This is a JavaScript interface that
     * can be called from the web.
     *
     * @param url The URL of the media file to be loaded.
     * @param autoPlay Whether the media file should be played automatically.
     * @param disableSeeking If true, seeking will be disabled for the media file.
     */
    @JavascriptInterface
    @Suppress("FunctionNaming")
    fun `onLoadMedia`(url: String, autoPlay: Boolean, disableSeeking: Boolean)

    /**
     * Pauses the media player.
     */
    @JavascriptInterface
    @Suppress("FunctionNaming")
    fun `onPause`()

    /**
     * Plays the video.
     */
    @JavascriptInterface
    @Suppress("FunctionNaming")
    fun `onPlay`()

    /**
     * Requested url failed to be loaded.
     *
     * @param url The url that failed to be loaded
     * @param exception The reason of the failure
     */
    @JavascriptInterface
    @Suppress("FunctionNaming")
    fun `onRequestUrlFailed`(url: String, exception: String?)

    /**
     * Seeks to a specific offset in the current playback.
     *
     * @param offset The offset to seek to.
     */
    @JavascriptInterface
    @Suppress("FunctionNaming")
    fun `onSeek`(offset: Long)

    /**
     * Sets the mute status of the media.
     *
     * @param shouldMute Whether the media should be muted.
     */
    @JavascriptInterface
    @Suppress("FunctionNaming")
    fun `onSetMute`(shouldMute: Boolean)

    /**
     * Sets the volume level of the media.
     *
     * @param volume The volume level of the media.
     */
    @JavascriptInterface
    @Suppress("FunctionNaming")
    fun `onSetVolume`(volume: Float)
}
