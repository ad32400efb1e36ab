package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import dev.ixbelio.utils.statemachine.Matcher.IMatchScope
import tv.zenvotor.smartclientandroid.lib.dto.SxEventType

/**
 * Ends the ad by dispatching the ENDED event, stopping observers, hiding the skip button
 * and dispatching a final TIME_UPDATE event.
 */
internal fun OutstreamStateMachine.endAd(scope: IMatchScope) {
    eventType = SxEventType.ENDED
    visibilityObserver.observingRequested = false
    eventRequester.active = false
    timeUpdateDispatcher.active = false
    adOverlayContainer.skipVisible = false
    // Assigned after ENDED and after the requester and dispatcher are deactivated, so TIME_UPDATE
    // is the last event type set.
    eventType = SxEventType.TIME_UPDATE
}
