/*
 * Sends every event-type change to the web page with no filtering, including null values. It takes
 * the event from scope.value rather than from the event parameter.
 */
package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import dev.ixbelio.utils.coroutines.builder.launchEx
import dev.ixbelio.utils.delegates.IOnChangedScope2
import dev.ixbelio.utils.log.Log
import tv.zenvotor.smartclientandroid.lib.dto.SxEventType

internal class EventTypeUnfilteredObservable(
    private val controller: WebViewController
) : (IOnChangedScope2<out Any, SxEventType?>, SxEventType?) -> Unit {
    override fun invoke(
        scope: IOnChangedScope2<out Any, SxEventType?>,
        event: SxEventType?
    ) {
        controller.mainScope.launchEx {
            Log.i("dispatchEventForType() ${scope.value} UNFILTERED")
            // When scope.value is null, the interpolation writes the text null as the JavaScript
            // argument.
            controller.evaluateJavaScript("dispatchEventForType('${scope.value?.jsType}');")
        }
    }
}
