/*
 * Emits TIME_UPDATE events through the injected EventDispatcher on a looping interval of
 * Constants.TIME_UPDATE_INTERVAL, run on the DefaultCoroutineScope taken from Koin. On each tick
 * it reads the "position" and "duration" observables. It runs the base callback and sets the event
 * type only when the position is valid. Its dependencies are resolved lazily through the delegated
 * IKoinDi.
 */
package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import dev.ixbelio.utils.coroutines.scope.DefaultCoroutineScope
import dev.ixbelio.utils.observable.IObservable2
import org.koin.core.inject
import org.koin.core.qualifier.named
import tv.zenvotor.smartclientandroid.lib.di.IKoinDi
import tv.zenvotor.smartclientandroid.lib.di.KoinDi
import tv.zenvotor.smartclientandroid.lib.dto.SxEventType
import tv.zenvotor.smartclientandroid.lib.utils.AbsIntervalExecutor
import tv.zenvotor.smartclientandroid.lib.utils.Constants

class TimeUpdateDispatcher(
    koinDi: KoinDi
) : AbsIntervalExecutor(
    interval = Constants.TIME_UPDATE_INTERVAL,
    scope = koinDi.getKoin().get<DefaultCoroutineScope>(),
    loop = true
), IKoinDi by koinDi {

    private val dispatcher: EventDispatcher by inject()

    private val positionHost: IObservable2<Any, Long> by inject(
        qualifier = named("position")
    )

    private val durationHost: IObservable2<Any, Long> by inject(
        qualifier = named("duration")
    )

    // Only dispatches a time update while the position lies within the known duration.
    override val callback = suspend {
        // For example, position 5000 with duration 10000 dispatches, while position -1, or
        // position 10 with duration 0, skips the tick.
        if (positionHost.value >= 0 && durationHost.value >= positionHost.value) {
            super.callback()
            dispatcher.eventType = SxEventType.TIME_UPDATE
        }
    }
}
