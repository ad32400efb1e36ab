package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

/**
 * Starts the new ad slot and transitions into started state.
 */
internal suspend fun startAdSlot(machine: OutstreamStateMachine): OutstreamState {
    machine.facade.startAdSlot()
    // Reached only after startAdSlot() returns. An exception skips this transition.
    return OutstreamState.AD_SLOT_STARTED
}
