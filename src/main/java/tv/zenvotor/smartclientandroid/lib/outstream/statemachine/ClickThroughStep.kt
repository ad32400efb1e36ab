/*
 * Handles a user click on the outstream ad according to the configured click type. A full-area
 * click pauses playback and opens the facade's click-through URL at once. Confirmation mode pauses
 * playback and waits for a decision from the app's listener or from the built-in dialog. Both
 * paths store the current state, so later steps can return to it.
 */
package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import dev.ixbelio.utils.log.Log
import dev.ixbelio.utils.statemachine.MachineDsl
import dev.ixbelio.utils.statemachine.Matcher
import dev.ixbelio.utils.statemachine.conditionelements.ComboElement
import dev.ixbelio.utils.statemachine.conditionelements.IComboElement
import tv.zenvotor.smartclientandroid.lib.dto.SxClickType
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.ClickThroughDialog

internal suspend fun Matcher.IMatchScope.clickThroughStep(
    machine: OutstreamStateMachine,
    dsl: MachineDsl,
): IComboElement? {
    // Only the full-area branch gives url a value. The confirmation branch and the fallback branch
    // return directly.
    val url = when (machine.config.clickType) {
        SxClickType.CLICKABLE_ON_FULL_AREA -> {
            machine.playbackActive = false
            machine.facade.clickThrough()
        }
        SxClickType.CLICKABLE_WITH_CONFIRMATION_DIALOG -> {
            machine.playbackActive = false

            // Fall back to the built-in dialog when no listener handles the click-through.
            if (machine.config.clickThroughListener?.invoke {
                    // The decision comes back as an event that continuePlaybackStep reads as
                    // ClickThroughDecision.
                    dsl.fireAndForget(
                        ComboElement(
                            OutstreamEvent.ON_USER_CLICK_THROUGH_DECISION,
                            OutstreamData.ClickThroughDecision(it)
                        )
                    )
                } != true) {
                val dialog = ClickThroughDialog.newInstance(
                    machine.context,
                    machine.config
                ) {
                    dsl.fireAndForget(
                        ComboElement(
                            OutstreamEvent.ON_USER_CLICK_THROUGH_DECISION,
                            OutstreamData.ClickThroughDecision(it)
                        )
                    )
                }
                dialog.show(machine.getKoin().get())
            }

            // The current state is saved as BeforeDialogPlaybackState, so that
            // continuePlaybackStep and dialogClosedStep can restore it. The !! throws if the DSL
            // has no current state.
            return dsl.times(
                OutstreamState.CLICK_THROUGH_ACTIVE.CLICK_THROUGH_DIALOG_OPENED,
                OutstreamData.BeforeDialogPlaybackState(dsl.state!!)
            )
        }
        else -> {
            // Any other click type leaves playback untouched and yields no transition.
            return null
        }
    }

    return url?.let {
        machine.openWebBrowser(it)
        dsl.times(
            OutstreamState.CLICK_THROUGH_ACTIVE.CLICK_THROUGH_EXPECT_APP_RETURN,
            OutstreamData.BeforeDialogPlaybackState(dsl.state!!)
        )
    } ?: run {
        Log.e("NO URL FOR CLICK THROUGH PROVIDED")
        // Without a URL the pause is undone and null is returned, so the machine stays where it
        // was.
        machine.playbackActive = true
        null
    }
}
