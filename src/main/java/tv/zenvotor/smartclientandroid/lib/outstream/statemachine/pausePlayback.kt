package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import dev.ixbelio.utils.statemachine.Matcher.IMatchScope
import tv.zenvotor.smartclientandroid.lib.dto.SxEventType

/**
 * Pauses playback by pausing event requests and time updates.
 * Marks the player as buffering and dispatches a pause event if ad media had started.
 */
internal fun OutstreamStateMachine.pausePlayback(scope: IMatchScope) {
    eventRequester.active = false
    timeUpdateDispatcher.active = false
    // Unlike pauseAdPlayback, this marks buffering. startPlayback clears it again.
    buffering = true
    // Before media has started, a pause changes no event type.
    if (adMediaStarted) {
        eventType = SxEventType.PLAYER_PAUSE
    }
}
