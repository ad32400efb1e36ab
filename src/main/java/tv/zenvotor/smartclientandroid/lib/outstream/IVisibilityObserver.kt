package tv.zenvotor.smartclientandroid.lib.outstream

import dev.ixbelio.utils.observable.IObservable2

/**
 * Tells whether the ad view is visible to the user while observation is requested.
 */
interface IVisibilityObserver {
    val visibilityStateObs: IObservable2<Any?, VisibilityObserverState>

    var isVisible: Boolean

    var observingRequested: Boolean

    var parentResumed: Boolean

    fun onMainViewChangedVisibility(visibility: Int)

    fun onMainViewChangedWindowFocus(hasWindowFocus: Boolean)
}
