package tv.zenvotor.smartclientandroid.lib.di.modules

import dev.ixbelio.utils.observable.IObservable2

import org.koin.core.definition.Definition

import tv.zenvotor.smartclientandroid.lib.dto.core.SxPublicAdSlot
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.SmartCoreFacadeImpl

/**
 * @see SmartCoreFacadeImpl.publicAdSlotObserver
 */
internal val PublicAdSlotObserverDefinition: Definition<IObservable2<Any?, SxPublicAdSlot>> = {
    get<SmartCoreFacadeImpl>().publicAdSlotObserver
}
