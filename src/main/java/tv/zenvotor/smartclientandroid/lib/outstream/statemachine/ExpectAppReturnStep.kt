/*
 * Switches to waiting for the app's return, carrying the current state data forward so the saved
 * pre-click state is kept.
 */
package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import dev.ixbelio.utils.statemachine.MachineDsl
import dev.ixbelio.utils.statemachine.Matcher

internal suspend fun Matcher.IMatchScope.expectAppReturnStep(
    dsl: MachineDsl,
) = dsl.times(
    OutstreamState.CLICK_THROUGH_ACTIVE.CLICK_THROUGH_EXPECT_APP_RETURN,
    stateData()
)
