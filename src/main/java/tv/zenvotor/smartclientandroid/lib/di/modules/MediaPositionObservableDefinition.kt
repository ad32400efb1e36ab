package tv.zenvotor.smartclientandroid.lib.di.modules

import dev.ixbelio.utils.observable.IObservable2

import org.koin.core.definition.Definition

import tv.zenvotor.smartclientandroid.lib.smartcorefacade.SmartCoreFacadeImpl

/**
 * @see SmartCoreFacadeImpl.mediaPositionObservable
 */
internal val MediaPositionObservableDefinition: Definition<IObservable2<Any?, Float>> = {
    get<SmartCoreFacadeImpl>().mediaPositionObservable
}
