package tv.zenvotor.smartclientandroid.lib.di.modules

import dev.ixbelio.utils.observable.IObservable2

import org.koin.core.definition.Definition

import tv.zenvotor.smartclientandroid.lib.smartcorefacade.SmartCoreFacadeImpl

/**
 * @see SmartCoreFacadeImpl.positionCoreObserver
 */
internal val PositionCoreObserverDefinition: Definition<IObservable2<Any?, Double>> = {
    get<SmartCoreFacadeImpl>().positionCoreObserver
}
