package tv.zenvotor.smartclientandroid.lib.di.modules

import dev.ixbelio.utils.observable.IObservable2

import org.koin.core.definition.Definition

import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfo
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.SmartCoreFacadeImpl

/**
 * @see SmartCoreFacadeImpl.adInfoObserver
 */
internal val AdInfoObserverDefinition: Definition<IObservable2<Any?, SxAdInfo>> = {
    get<SmartCoreFacadeImpl>().adInfoObserver
}
