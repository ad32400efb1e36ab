package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import dev.ixbelio.utils.statemachine.Matcher.IMatchScope
import tv.zenvotor.smartclientandroid.lib.dto.SxEventType

/**
 * Pauses ad playback by pausing event requests and time updates.
 * Dispatches pause event if ad media had started.
 */
internal fun OutstreamStateMachine.pauseAdPlayback(scope: IMatchScope) {
    // Unlike pausePlayback, this leaves buffering and visibility observation as they are.
    eventRequester.active = false
    timeUpdateDispatcher.active = false

    // Before media has started, no pause event is set.
    if (adMediaStarted) {
        eventType = SxEventType.PLAYER_PAUSE
    }
}
