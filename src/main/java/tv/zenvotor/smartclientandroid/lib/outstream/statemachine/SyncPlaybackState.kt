/*
 * Reads the playback state from the matched event, stores it on the machine and maps it to an
 * outstream state; IDLE and ERROR map to null.
 */
package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import dev.ixbelio.utils.statemachine.Matcher
import tv.zenvotor.smartclientandroid.lib.dto.SxEventType
import tv.zenvotor.smartclientandroid.lib.video_player.PlaybackState

/**
 * Synchronizes the machine's playback state and returns the matching outstream state.
 */
internal fun Matcher.IMatchScope.syncPlaybackState(machine: OutstreamStateMachine): OutstreamState? {
    // Stored before mapping, so the machine keeps the latest state even when no outstream state is
    // returned.
    machine.playbackState = eventData<OutstreamData.MediaPlaybackState>().state
    return when(machine.playbackState) {
        PlaybackState.IDLE -> null
        PlaybackState.PLAYING -> OutstreamState.MEDIA_ACTIVE.MEDIA_PLAYING
        PlaybackState.PAUSED -> OutstreamState.MEDIA_ACTIVE.MEDIA_PAUSED
        PlaybackState.BUFFERING -> OutstreamState.MEDIA_ACTIVE.MEDIA_BUFFERING
        PlaybackState.ENDED -> OutstreamState.MEDIA_ENDED
        is PlaybackState.ERROR -> {
            // An error yields no state but marks the event type as ERROR.
            machine.eventType = SxEventType.ERROR
            null
        }
    }
}
