/*
 * Polls SmartCore for the ad's meta data while active. A looping IntervalExecutor on the default
 * scope runs an EventRequesterCallback with this requester at each interval. callback raises the
 * counter, and observers of counterObservable see each new count.
 */
package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import dev.ixbelio.utils.coroutines.scope.DefaultCoroutineScope
import dev.ixbelio.utils.observable.IObservable2
import dev.ixbelio.utils.observable.Observable2
import org.koin.core.inject
import tv.zenvotor.smartclientandroid.lib.di.IKoinDi
import tv.zenvotor.smartclientandroid.lib.utils.Constants
import tv.zenvotor.smartclientandroid.lib.utils.IntervalExecutor

/**
 * While active, requests the ad's meta data from SmartCore every EVENT_REQUESTER_INTERVAL.
 */
class EventRequester(koinDi: IKoinDi) : IKoinDi by koinDi, Releasable {

    /**
     * Resolved from Koin at construction, unlike facade, which inject resolves lazily.
     */
    internal val scope: DefaultCoroutineScope = getKoin().get()
    internal val facade: SmartCoreFacade by inject()

    private val executor = IntervalExecutor(Constants.EVENT_REQUESTER_INTERVAL, scope, loop = true) {
        EventRequesterCallback(this).run()
    }

    /**
     * Counts the completed requests.
     */
    val counterObservable: IObservable2<Any, Int> = Observable2(0)
    /**
     * This delegates to the observable, so each write notifies its observers.
     */
    private var counter by counterObservable

    /**
     * Runs after each refresh of the meta data.
     */
    internal val callback: suspend () -> Unit = {
        counter += 1
    }

    /**
     * The requester keeps no flag of its own; reads and writes go straight to the executor.
     */
    var active: Boolean
        get() = executor.active
        set(value) {
            executor.active = value
        }

    override fun release() = executor.release()
}
