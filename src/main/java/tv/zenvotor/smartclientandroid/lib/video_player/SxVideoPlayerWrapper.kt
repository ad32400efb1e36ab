package tv.zenvotor.smartclientandroid.lib.video_player

import dev.ixbelio.utils.observable.IObservable2
import tv.zenvotor.smartclientandroid.lib.dto.core.SxClosedCaption

/**
 * The video player an ad plays in, as the SDK sees it. Position and duration are in ms; the
 * duration is -1 while unknown.
 */
interface SxVideoPlayerWrapper {
    val mediaUrl: String?

    val playbackStateObservable: IObservable2<Any, PlaybackState>
    val playbackState: PlaybackState

    /**
     * Whether the player plays as soon as it can; the SDK sets it to play and pause.
     */
    val playWhenReadyControllable: IObservable2<Any, Boolean>
    var playWhenReady: Boolean

    val positionObservable: IObservable2<Any, Long>
    val position: Long

    val durationObservable: IObservable2<Any, Long>
    val duration: Long

    val eventsObservable: IObservable2<Any, SxVideoPlayerEvent>
    val event: SxVideoPlayerEvent

    /**
     * Loads the ad clip at [url] with its closed captions.
     */
    fun loadAd(url: String, closedCaptions: List<SxClosedCaption>)
}
