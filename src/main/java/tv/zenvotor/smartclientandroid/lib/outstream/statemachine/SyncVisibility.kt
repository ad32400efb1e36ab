package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import dev.ixbelio.utils.statemachine.Matcher

/**
 * Applies visibility to player internals and pauses when escaping viewport.
 */
internal fun Matcher.IMatchScope.syncVisibility(machine: OutstreamStateMachine) {
    machine.isVisible = eventData<OutstreamData.Visibility >().visibility == OutstreamData.StateVisibility.VISIBLE
    // Any visibility other than VISIBLE counts as hidden and clears playWhenReady.
    machine.playerWrapper.playWhenReady = machine.isVisible
}
