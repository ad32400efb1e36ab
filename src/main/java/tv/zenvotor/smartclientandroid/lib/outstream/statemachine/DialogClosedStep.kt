/*
 * When the dialog closes, playback resumes and the machine returns to the state saved before the
 * dialog opened.
 */
package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import dev.ixbelio.utils.statemachine.Matcher

internal suspend fun Matcher.IMatchScope.dialogClosedStep(
    machine: OutstreamStateMachine
) = run {
    machine.playbackActive = true
    val beforeDialogPlaybackState = stateData<OutstreamData.BeforeDialogPlaybackState>()
    beforeDialogPlaybackState.state
}
