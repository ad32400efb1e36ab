/*
 * Forwards event-type changes to the web page as dispatchEventForType JavaScript calls. It drops
 * null events and any PLAYER_PAUSE that arrives before the first PLAYER_PLAY. It keeps the
 * first-play state on the shared controller, and launches each call on the controller's main scope
 * with its eventTypeMutex.
 */
package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import dev.ixbelio.utils.coroutines.builder.launchEx
import dev.ixbelio.utils.delegates.IOnChangedScope2
import dev.ixbelio.utils.log.Log
import tv.zenvotor.smartclientandroid.lib.dto.SxEventType

internal class EventTypeObservable(
    private val controller: WebViewController
) : (IOnChangedScope2<out Any, SxEventType?>, SxEventType?) -> Unit {
    override fun invoke(
        scope: IOnChangedScope2<out Any, SxEventType?>,
        event: SxEventType?
    ) {
        // With firstPlayReceived false, a PLAYER_PAUSE is dropped and also leaves the flag
        // unchanged.
        val ignoreEvent = event == null ||
                (event == SxEventType.PLAYER_PAUSE && !controller.firstPlayReceived)
        if(!ignoreEvent) {
            controller.mainScope.launchEx(
                mutex = controller.eventTypeMutex
            ) { _ ->
                Log.i("dispatchEventForType() $event")
                controller.evaluateJavaScript("dispatchEventForType('${event?.jsType}');")
            }

            // PLAYER_PLAY sets the flag and ENDED clears it, so a pause after ENDED is dropped
            // again until the next play.
            if (!controller.firstPlayReceived && event == SxEventType.PLAYER_PLAY) {
                controller.firstPlayReceived = true
            } else if (controller.firstPlayReceived && event == SxEventType.ENDED) {
                controller.firstPlayReceived = false
            }
        }
    }
}
