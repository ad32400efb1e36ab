/*
 * Winds down a finished ad slot: it stops playback, turns off visibility observation, event
 * requests and time updates, runs the slot-complete callback, then applies the configured end
 * behaviour, which hides the player view, shows a repeat button or leaves the view unchanged.
 */
package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import dev.ixbelio.utils.statemachine.Matcher.IMatchScope
import tv.zenvotor.smartclientandroid.lib.dto.SxOnEndBehaviour
import tv.zenvotor.smartclientandroid.lib.utils.toGone

/**
 * Completes the ad slot by pausing playback, stopping observers, and applying onEndBehaviour.
 */
internal fun OutstreamStateMachine.completeAdSlot(scope: IMatchScope) {
    playerWrapper.playWhenReady = false

    visibilityObserver.observingRequested = false
    eventRequester.active = false
    timeUpdateDispatcher.active = false

    onAdSlotComplete()

    when (config.onEndBehaviour) {
        SxOnEndBehaviour.COLLAPSE -> playerView.toGone()
        // With REPEAT_BUTTON, a skipped ad still hides the player rather than offering a repeat.
        SxOnEndBehaviour.REPEAT_BUTTON -> if (wasSkipped) {
            playerView.toGone()
        } else {
            showRepeatButton()
        }
        else -> { }
    }
}
