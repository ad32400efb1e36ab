/*
 * Tracks whether an observed view is really on screen for the user and publishes INACTIVE, VISIBLE
 * or INVISIBLE through an observable state. Four inputs feed it: the observing request, parent
 * resume, the main view's visibility and the main view's window focus. A change to any of them
 * reruns checkObserving and checkVisibility. checkObserving starts or stops a periodic executor
 * that repeats both checks while all four inputs hold. checkVisibility recomputes isVisible, whose
 * change handler maps it to a state.
 */
package tv.zenvotor.smartclientandroid.lib.outstream

import android.graphics.Rect
import android.view.View

import dev.ixbelio.utils.coroutines.builder.launchEx
import dev.ixbelio.utils.coroutines.scope.MainCoroutineScope
import dev.ixbelio.utils.delegates.OnChanged2
import dev.ixbelio.utils.log.Log
import dev.ixbelio.utils.observable.IObservable2
import dev.ixbelio.utils.observable.Observable2

import kotlinx.coroutines.sync.Mutex

import org.koin.core.inject

import tv.zenvotor.smartclientandroid.lib.di.IKoinDi
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.Releasable
import tv.zenvotor.smartclientandroid.lib.utils.Constants
import tv.zenvotor.smartclientandroid.lib.utils.IntervalExecutor

class VisibilityObserver(
    koinDi: IKoinDi
) : IVisibilityObserver, IKoinDi by koinDi, Releasable {

    private val scope by inject<MainCoroutineScope>()

    /**
     * Each tick runs both checks; its active flag is switched only through the observing property.
     */
    private val executor = IntervalExecutor(
        Constants.VISIBILITY_OBSERVER_CHECK_INTERVAL,
        scope,
        true
    ) {
        checkObserving()
        checkVisibility()
    }

    private val viewToObserve: View? by inject()

    override val visibilityStateObs: IObservable2<Any?, VisibilityObserverState> =
        Observable2(VisibilityObserverState.INACTIVE)
    /**
     * Assignments here go through visibilityStateObs, so they are published to its observers.
     */
    private var visibilityState: VisibilityObserverState by visibilityStateObs

    override var isVisible: Boolean by OnChanged2(true) { value ->
        Log.v("isVisible=$value; observingRequested=$observingRequested")
        val before = visibilityState
        // Without a request the state is INACTIVE whatever the value; with one, it is VISIBLE or
        // INVISIBLE by the value.
        visibilityState =
            if (!observingRequested) {
                VisibilityObserverState.INACTIVE
            } else if (value) {
                VisibilityObserverState.VISIBLE
            } else if (!value && observingRequested) {
                VisibilityObserverState.INVISIBLE
            } else {
                VisibilityObserverState.INACTIVE
            }
        Log.d("before=$before; after=$visibilityState")
    }

    private var observing: Boolean
        get() = executor.active
        set(value) {
            when {
                // Leaves the executor untouched when the requested state already matches it.
                value == executor.active -> Unit
                else -> {
                    Log.d("observing changes to $value")
                    executor.active = value
                    // Stopping observation forces isVisible to false, so the state drops to
                    // INVISIBLE if a request is still set, otherwise INACTIVE.
                    if (!value) {
                        isVisible = false
                    }
                }
            }
        }

    private var mainViewIsVisible: Boolean by OnChanged2(true) { value ->
        Log.d("mainViewIsVisible changes to $value #${hashCode()}")
        checkObserving()
        checkVisibility()
    }

    private var mainViewHasWindowFocus: Boolean by OnChanged2(true) { value ->
        Log.d("mainViewHasWindowFocus changes to $value #${hashCode()}")
        checkObserving()
        checkVisibility()
    }

    private val observingRequestedMutex = Mutex()

    override var observingRequested: Boolean by OnChanged2(false) { value ->
        // changes are applied one after another on the main scope
        scope.launchEx(mutex = observingRequestedMutex) {
            Log.i("observingRequested changes to $value")
            checkObserving()
            checkVisibility()
            // The state is set directly from the request and isVisible, so it follows the new
            // request even when the checks above leave isVisible unchanged.
            visibilityState =
                when {
                    value -> {
                        when (isVisible) {
                            true -> VisibilityObserverState.VISIBLE
                            false -> VisibilityObserverState.INVISIBLE
                        }
                    }

                    else -> VisibilityObserverState.INACTIVE
                }
        }
    }

    override var parentResumed: Boolean by OnChanged2(false) { value ->
        Log.d("parentResumed changes to $value #(${hashCode()})")
        checkObserving()
        checkVisibility()
    }

    private fun checkObserving() {
        // All four conditions must hold; losing any one of them stops the periodic checks.
        observing = observingRequested && parentResumed && mainViewIsVisible && mainViewHasWindowFocus
    }

    private fun checkVisibility() {
        // This ignores observingRequested; the request is applied when isVisible is mapped to a
        // state.
        isVisible = parentResumed &&
                mainViewIsVisible &&
                mainViewHasWindowFocus &&
                isVisibleToUser(viewToObserve)
    }

    // more than half of the view's height and width must be on screen
    private fun isVisibleToUser(view: View?): Boolean {
        return when (view) {
            null -> false
            else -> view.run {
                val r = Rect()
                val visible = getLocalVisibleRect(r)
                val height = r.bottom - r.top
                val width = r.right - r.left
                // Comparisons are strict: for a 100 px tall view, a visible height of 50 fails and
                // 51 passes.
                val checkHeight = height > 0.5 * getHeight()
                val checkWidth = width > 0.5 * getWidth()
                visible && checkHeight && checkWidth
            }
        }
    }

    override fun onMainViewChangedVisibility(visibility: Int) {
        // Any value other than View.VISIBLE, such as INVISIBLE or GONE, counts as hidden.
        mainViewIsVisible = visibility == View.VISIBLE
    }

    override fun onMainViewChangedWindowFocus(hasWindowFocus: Boolean) {
        mainViewHasWindowFocus = hasWindowFocus
    }

    override fun release() {
        Log.w("release")
        // Clearing parentResumed first stops the executor through checkObserving. Clearing the
        // request last queues the state update on the scope, and that update ends in INACTIVE.
        parentResumed = false
        observing = false
        observingRequested = false
    }
}
