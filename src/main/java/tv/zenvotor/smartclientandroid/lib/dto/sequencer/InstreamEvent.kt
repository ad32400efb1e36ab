/*
 * The instream machine's events: data classes carry their payload, and data objects stand alone.
 * With data classes and data objects, equality compares the payload. The base is abstract rather
 * than sealed, so a when over it needs an else branch.
 */
package tv.zenvotor.smartclientandroid.lib.dto.sequencer

import tv.zenvotor.smartclientandroid.lib.dto.SxSequencerAdSlot

/**
 * The events the instream state machine handles.
 */
abstract class InstreamEvent {
    data class PlayWhenReadyChanged(val play: Boolean) : InstreamEvent()
    data class RequestAdLoading(val adSlot: SxSequencerAdSlot) : InstreamEvent()
    data class AdClipRequested(val url: String, val autoPlay: Boolean, val disableSeeking: Boolean) : InstreamEvent()
    /**
     * The sequencer's state; its playbackState gives the matching player state.
     */
    data class PlaybackStateChanged(val type: SxSequencerPlaybackState) : InstreamEvent()
    data class ClickThroughDialogClosed(val isPositive: Boolean) : InstreamEvent()
    data object AdFinishedPlayback : InstreamEvent()
    data object RequestContentLoading : InstreamEvent()
    data object ContentFinishedPlayback : InstreamEvent()
    data object ClickThroughDialogOpened : InstreamEvent()
    data object ErrorEvent : InstreamEvent()
    data object AdTagParsed : InstreamEvent()
}
