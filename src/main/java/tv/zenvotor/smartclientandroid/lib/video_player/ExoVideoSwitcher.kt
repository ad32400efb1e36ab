package tv.zenvotor.smartclientandroid.lib.video_player

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.zenvotor.smartclientandroid.lib.dto.core.SxClosedCaption

/**
 * Switches one player between the content and the ads.
 */
interface IExoVideoSwitcher {
    fun showAd(url: String, closedCaptions: List<SxClosedCaption>)

    suspend fun showContent(url: String)
}

/**
 * Keeps the content's position when an ad is shown and continues the content from there. The
 * player keeps its playWhenReady across the switch.
 */
class ExoVideoSwitcher(private val playerHolder: IExoHolder) : IExoVideoSwitcher {

    private val videoLoader: IExoVideoLoader = IExoVideoLoader.ExoVideoLoader(playerHolder)

    private var showingContent = false

    private var contentPosition: Long? = null

    private var contentWindowIndex: Int? = null

    override fun showAd(url: String, closedCaptions: List<SxClosedCaption>) {
        val player = playerHolder.player
        if (showingContent) {
            contentPosition = player.currentPosition
            contentWindowIndex = player.currentWindowIndex
            showingContent = false
        }
        videoLoader.loadMedia(
            mediaUrl = url,
            autoPlay = player.playWhenReady,
            disableSeeking = true,
            closedCaptions = closedCaptions
        )
    }

    override suspend fun showContent(url: String) = withContext(Dispatchers.Main) {
        showingContent = true
        videoLoader.loadMedia(
            mediaUrl = url,
            initPosition = contentPosition,
            initWindowIndex = contentWindowIndex,
            autoPlay = playerHolder.player.playWhenReady,
            disableSeeking = false
        )
    }
}
