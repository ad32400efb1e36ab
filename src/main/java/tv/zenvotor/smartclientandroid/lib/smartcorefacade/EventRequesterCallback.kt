package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import dev.ixbelio.utils.coroutines.builder.launchEx

internal class EventRequesterCallback(private val requester: EventRequester) {
    // refreshes the meta data before the actual callback is invoked
    fun run() {
        // Runs asynchronously in the requester's scope, so run returns before the callback fires.
        requester.scope.launchEx {
            requester.facade.refreshMetaData()
            requester.callback()
        }
    }
}
