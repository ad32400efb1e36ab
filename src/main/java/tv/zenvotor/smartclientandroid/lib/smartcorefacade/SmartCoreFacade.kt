package tv.zenvotor.smartclientandroid.lib.smartcorefacade

/**
 * The SDK's side of SmartCore: commands go to the core, the core's callbacks come back here.
 */
internal interface SmartCoreFacade : CoreCommandDispatcher, SmartCoreJsInterface, Releasable {
    /**
     * Plays what SmartCore asks for.
     */
    val adSlotDelegate: SxAdSlotDelegate

    /**
     * Reads the public ad and the public ad slot from SmartCore again; false if either is missing.
     */
    suspend fun refreshMetaData(): Boolean
}
