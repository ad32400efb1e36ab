package tv.zenvotor.smartclientandroid.lib.utils

import dev.ixbelio.utils.coroutines.builder.launchEx
import dev.ixbelio.utils.observable.IObservable2
import dev.ixbelio.utils.observable.Observable2
import dev.ixbelio.utils.time.duration.IDurationEx
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.Releasable

/**
 * Runs [callback] in [scope] once per [interval] while [active]: the first run comes one interval
 * after activation, and without [loop] there is only that one run.
 */
abstract class AbsIntervalExecutor(
    val interval: IDurationEx,
    val scope: CoroutineScope,
    val loop: Boolean
) : Releasable {

    private var job: Job? = null

    /**
     * Counts the runs of the base callback.
     */
    val counterObservable: IObservable2<Any, Int> = Observable2(0)
    private var counter by counterObservable

    open val callback: suspend () -> Unit = {
        counter += 1
    }

    /**
     * Setting true starts the runs unless they already go on; false stops them.
     */
    var active: Boolean
        get() = job?.isActive == true
        set(value) {
            if (value == active) return
            job?.cancel()
            job = if (value) scope.launchEx {
                do {
                    delay(interval.millis)
                    callback()
                } while (loop && isActive)
            } else null
        }

    override fun release() {
        active = false
    }
}
