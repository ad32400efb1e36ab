/*
 * Maps each new URL to a tracker event tag and publishes it through an observable that starts at
 * UNKNOWN.
 */
package tv.zenvotor.smartclientandroid.lib.utils

import dev.ixbelio.utils.observable.Observable2
import dev.ixbelio.utils.observable.ObservableParams2

import tv.zenvotor.smartclientandroid.lib.smartcorefacade.ZenvotorTrackerEvent

class TrackerRecorder {
    val tagObservable = Observable2<Any?, ZenvotorTrackerEvent>(
        ObservableParams2(ZenvotorTrackerEvent.Companion.UNKNOWN, true)
    )
    /**
     * Delegated to tagObservable, so each assignment in onNewUrl goes through the observable, and
     * only this class can set it.
     */
    var tag by tagObservable
        private set

    fun onNewUrl(url: String) {
        tag = ZenvotorTrackerEvent.tagForUrl(url)
        dev.ixbelio.utils.log.Log.i("tracker event: $tag")
    }
}
