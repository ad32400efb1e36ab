/*
 * Plays a fixed content URL and ad URLs given by the sequencer in one player view. Loading goes
 * through ExoWrapper with the video loader, and switching is delegated to the video switcher. Both
 * are built on the same holder. Each load sets updateJob active before showing its media. When the
 * sequence ends, the view is hidden.
 */
package tv.zenvotor.smartclientandroid.lib.video_player

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import tv.zenvotor.smartclientandroid.lib.dto.SxSequencerAdSlot
import tv.zenvotor.smartclientandroid.lib.dto.core.SxClosedCaption
import tv.zenvotor.smartclientandroid.lib.utils.toGone

open class InstreamExoWrapper private constructor(
    private val contentUrl: String,
    playerHolder: IExoHolder,
    videoLoader: IExoVideoLoader = IExoVideoLoader.ExoVideoLoader(playerHolder),
    videoSwitcher: IExoVideoSwitcher = ExoVideoSwitcher(playerHolder),
) : ExoWrapper(playerHolder, videoLoader), SxInstreamVideoPlayerWrapper, IExoVideoSwitcher by videoSwitcher {

    /**
     * Given only a view and a URL, this creates a default player from the view's context and wraps
     * it in an ExoHolder. The default loader and switcher then share that same holder.
     */
    constructor(
        playerView: PlayerView,
        contentUrl: String,
        player: ExoPlayer = createDefaultPlayer(playerView.context),
        playerHolder: IExoHolder = ExoHolder(playerView, player),
        videoLoader: IExoVideoLoader = IExoVideoLoader.ExoVideoLoader(playerHolder),
        videoSwitcher: IExoVideoSwitcher = ExoVideoSwitcher(playerHolder),
    ) : this(contentUrl, playerHolder, videoLoader, videoSwitcher)

    override suspend fun loadContent() {
        updateJob.active = true
        showContent(contentUrl)
    }

    override fun loadAd(
        url: String,
        closedCaptions: List<SxClosedCaption>
    ) {
        // mediaUrl is set only for ads, before showAd runs. loadContent leaves it unchanged.
        mediaUrl = url
        updateJob.active = true
        showAd(url, closedCaptions)
    }

    override suspend fun sequenceFinished() {
        playerView.toGone()
    }

    /**
     * The qualified super call picks the SxInstreamVideoPlayerWrapper implementation and passes
     * both slot lists to it unchanged.
     */
    override suspend fun onContentVideoSought(
        remainingAdSlots: List<SxSequencerAdSlot>,
        removedAdSlots: List<SxSequencerAdSlot>
    ) = super<SxInstreamVideoPlayerWrapper>.onContentVideoSought(
        remainingAdSlots = remainingAdSlots,
        removedAdSlots = removedAdSlots,
    )

}
