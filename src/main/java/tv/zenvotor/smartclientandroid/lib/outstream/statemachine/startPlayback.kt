package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import dev.ixbelio.utils.statemachine.Matcher.IMatchScope
import tv.zenvotor.smartclientandroid.lib.dto.SxEventType

/**
 * Starts playback by enabling visibility observation, event requests, and time updates.
 */
internal fun OutstreamStateMachine.startPlayback(scope: IMatchScope) {
    visibilityObserver.observingRequested = true
    eventRequester.active = true
    timeUpdateDispatcher.active = true

    buffering = false

    // Lets later pauses report PLAYER_PAUSE. Until this is set, a pause leaves the event type
    // unchanged.
    adMediaStarted = true

    eventType = SxEventType.PLAYER_PLAY
}
