package tv.zenvotor.smartclientandroid.lib.di.modules

import dev.ixbelio.utils.observable.IObservable2

import org.koin.core.definition.Definition

import tv.zenvotor.smartclientandroid.lib.smartcorefacade.SmartCoreFacadeImpl

/**
 * @see [SmartCoreFacadeImpl.muteToCoreObservable]
 */
internal val MuteToCoreObservableDefinition: Definition<IObservable2<Any?, Boolean>> = {
    get<SmartCoreFacadeImpl>().muteToCoreObservable
}
