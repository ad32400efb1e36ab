package tv.zenvotor.smartclientandroid.lib.di.modules

import dev.ixbelio.utils.observable.IObservable2

import org.koin.core.definition.Definition

import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfoEventType
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.SmartCoreFacadeImpl

/**
 * @see SmartCoreFacadeImpl.adInfoEventTypeObserver
 */
internal val AdInfoEventTypeObserverDefinition: Definition<IObservable2<Any?, SxAdInfoEventType?>> = {
    get<SmartCoreFacadeImpl>().adInfoEventTypeObserver
}
