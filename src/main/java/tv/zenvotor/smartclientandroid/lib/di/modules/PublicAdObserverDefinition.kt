package tv.zenvotor.smartclientandroid.lib.di.modules

import dev.ixbelio.utils.observable.IObservable2

import org.koin.core.definition.Definition

import tv.zenvotor.smartclientandroid.lib.dto.core.SxPublicAd
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.SmartCoreFacadeImpl

/**
 * @see SmartCoreFacadeImpl.publicAdObserver
 */
internal val PublicAdObserverDefinition: Definition<IObservable2<Any?, SxPublicAd>> = {
    get<SmartCoreFacadeImpl>().publicAdObserver
}
