package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import dev.ixbelio.utils.log.Log
import dev.ixbelio.utils.statemachine.Matcher.IMatchScope

/**
 * Requests media load with the given URL data and transitions to MEDIA_LOAD_REQUEST_RECEIVED state.
 */
internal fun OutstreamStateMachine.requestMediaLoad(scope: IMatchScope): OutstreamState {
    Log.e("ON_MEDIA_LOAD_REQUEST")
    // Event data must be a MediaUrl here; any other type throws ClassCastException.
    mediaUrl = scope.eventData<OutstreamData.MediaUrl>().url
    return OutstreamState.MEDIA_LOAD_REQUEST_RECEIVED
}
