/*
 * Prepares the player and starts visibility observation. The ad slot starts only if the view is
 * visible right now and the event asks for autoplay; otherwise the machine stays in the loaded
 * state.
 */
package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import dev.ixbelio.utils.statemachine.Matcher

internal suspend fun Matcher.IMatchScope.initializeStep(
    machine: OutstreamStateMachine
): OutstreamState {
    machine.initializePlayer()
    machine.visibilityObserver.observingRequested = true

    // Visibility is sampled once here, and only this snapshot decides whether autoplay starts.
    machine.isVisible = machine.visibilityObserver.isVisible

    return if (!machine.isVisible || !eventData<OutstreamData.AutoPlay>().autoPlay) {
        OutstreamState.AD_TAG_LOADED
    } else {
        machine.facade.startAdSlot()
        OutstreamState.AD_SLOT_STARTED
    }
}
