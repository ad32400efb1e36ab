package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

/**
 * Initializes OMID, using the machine itself as DI scope.
 */
internal suspend fun initializeOmid(machine: OutstreamStateMachine) {
    // Exceptions from omidInitialize propagate to the caller.
    machine.omidInitialize(machine)
}
