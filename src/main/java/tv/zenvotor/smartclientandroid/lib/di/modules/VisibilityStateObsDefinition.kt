package tv.zenvotor.smartclientandroid.lib.di.modules

import dev.ixbelio.utils.observable.IObservable2

import org.koin.core.definition.Definition

import tv.zenvotor.smartclientandroid.lib.outstream.VisibilityObserver
import tv.zenvotor.smartclientandroid.lib.outstream.VisibilityObserverState

/**
 * @see [VisibilityObserver.visibilityStateObs]
 */
internal val VisibilityStateObsDefinition: Definition<IObservable2<Any?, VisibilityObserverState>> = {
    get<VisibilityObserver?>()?.visibilityStateObs as IObservable2<Any?, VisibilityObserverState>
}
