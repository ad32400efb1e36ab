package tv.zenvotor.smartclientandroid.lib.dto.sequencer

import tv.zenvotor.smartclientandroid.lib.video_player.PlaybackState

/**
 * The playback states the sequencer knows, each with the player's state it stands for.
 */
enum class SxSequencerPlaybackState(val playbackState: PlaybackState) {
    NONE(PlaybackState.IDLE),
    PLAY(PlaybackState.PLAYING),
    PAUSE(PlaybackState.PAUSED),
    BUFFERING(PlaybackState.BUFFERING),
    END(PlaybackState.ENDED)
}
