/*
 * Keeps the player's media URL, playback state, playWhenReady flag, position and duration in
 * delegates whose change callbacks call update(), which packs the current values into a new
 * SxVideoPlayerEvent stored in event.
 */
package tv.zenvotor.smartclientandroid.lib.video_player

import dev.ixbelio.utils.delegates.OnChanged2
import dev.ixbelio.utils.observable.Observable2
import dev.ixbelio.utils.observable.ObservableParams2
import tv.zenvotor.smartclientandroid.lib.dto.core.SxClosedCaption

/**
 * Offers implementations for some functions of [SxVideoPlayerWrapper].
 */
abstract class AbsVideoPlayerWrapper : SxVideoPlayerWrapper {

    /**
     * Read only by the veto lambda of playWhenReadyControllable; setting it does not change
     * playWhenReady itself.
     */
    var playWhenReadyVeto: Boolean = false

    override var mediaUrl: String? by OnChanged2<Any, String?>(null) { update() }
    override val playbackStateObservable = Observable2<Any, PlaybackState>(PlaybackState.IDLE) { update() }
    override var playbackState by playbackStateObservable
    // Changes of playWhenReady are rejected while playWhenReadyVeto is set.
    override val playWhenReadyControllable = Observable2<Any, Boolean>(
        ObservableParams2(false, veto = { playWhenReadyVeto }, onChanged = { update() })
    )
    override var playWhenReady by playWhenReadyControllable
    override val positionObservable = Observable2<Any, Long>(0L) { update() }
    override var position by positionObservable
    /**
     * Starts at -1 rather than 0, so a duration not yet set stays distinct from a zero-length one
     * in events.
     */
    override val durationObservable = Observable2<Any, Long>(-1L) { update() }
    override var duration by durationObservable
    /**
     * Has no update callback, because update() itself assigns event.
     */
    override val eventsObservable = Observable2<Any, SxVideoPlayerEvent>(SxVideoPlayerEvent())
    override var event by eventsObservable

    /**
     * Only sets mediaUrl, whose delegate calls update(); closedCaptions is not used here.
     */
    override fun loadAd(url: String, closedCaptions: List<SxClosedCaption>) {
        this.mediaUrl = url
    }

    /**
     * Each call builds a fresh event from the current playbackState, position, duration and
     * mediaUrl; playWhenReady is not included.
     */
    open fun update() {
        event = SxVideoPlayerEvent(
            playbackState = playbackState,
            position = position,
            duration = duration,
            mediaUrl = mediaUrl
        )
    }
}
