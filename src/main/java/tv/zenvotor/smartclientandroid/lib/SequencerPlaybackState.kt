package tv.zenvotor.smartclientandroid.lib

import tv.zenvotor.smartclientandroid.lib.dto.sequencer.SxSequencerPlaybackState
import tv.zenvotor.smartclientandroid.lib.video_player.PlaybackState

/**
 * The sequencer's view of a player state. IDLE and ERROR have no playback and give NONE.
 */
internal fun getSequencerPlaybackState(state: PlaybackState): SxSequencerPlaybackState =
    when (state) {
        PlaybackState.PLAYING -> SxSequencerPlaybackState.PLAY
        PlaybackState.PAUSED -> SxSequencerPlaybackState.PAUSE
        PlaybackState.BUFFERING -> SxSequencerPlaybackState.BUFFERING
        PlaybackState.ENDED -> SxSequencerPlaybackState.END
        PlaybackState.IDLE, is PlaybackState.ERROR -> SxSequencerPlaybackState.NONE
    }
