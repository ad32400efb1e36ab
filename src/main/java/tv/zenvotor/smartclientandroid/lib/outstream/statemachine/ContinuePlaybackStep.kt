/*
 * Acts on the user's click-through decision. Declining, or accepting when the facade gives no URL,
 * resumes playback and returns the saved pre-dialog state. Accepting with a URL opens the browser
 * and moves on to wait for it.
 */
package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import dev.ixbelio.utils.log.Log
import dev.ixbelio.utils.statemachine.MachineDsl
import dev.ixbelio.utils.statemachine.Matcher
import dev.ixbelio.utils.statemachine.conditionelements.IActionResult

internal suspend fun Matcher.IMatchScope.continuePlaybackStep(
    machine: OutstreamStateMachine,
    dsl: MachineDsl,
): IActionResult {
    val clickThroughDecision = eventData<OutstreamData.ClickThroughDecision>()

    fun continuePlayback(): IActionResult {
        machine.playbackActive = true
        val beforeDialogPlaybackState = stateData<OutstreamData.BeforeDialogPlaybackState>()
        return beforeDialogPlaybackState.state
    }

    if (!clickThroughDecision.accepted)
        return continuePlayback()

    val urlToClick = machine.facade.clickThrough()
    urlToClick?.let {
        machine.openWebBrowser(it)
        // Passes the current state data on unchanged, so the saved pre-dialog state survives the
        // browser round trip.
        return dsl.times(
            OutstreamState.CLICK_THROUGH_ACTIVE.CLICK_THROUGH_EXPECT_BROWSER_OPEN,
            stateData()
        )
    } ?: run {
        Log.e("NO URL FOR CLICK THROUGH PROVIDED")
        return continuePlayback()
    }
}
