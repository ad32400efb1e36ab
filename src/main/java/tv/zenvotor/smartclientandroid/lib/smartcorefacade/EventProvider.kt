/*
 * Serves the current ad info, public ad and public ad slot, plus a way to listen to each, by
 * delegating to three observables that Koin injects from the given DI container, each keyed by a
 * type qualifier of its value class. Getters read the observable's value on every access, and each
 * add method wraps the listener so it gets the observe callback's receiver as its scope along with
 * the new value.
 */
package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import dev.ixbelio.utils.delegates.IOnChangedScope2
import dev.ixbelio.utils.observable.IObservable2

import org.koin.core.inject
import org.koin.core.qualifier.TypeQualifier

import tv.zenvotor.smartclientandroid.lib.di.IKoinDi
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfo
import tv.zenvotor.smartclientandroid.lib.dto.core.SxPublicAd
import tv.zenvotor.smartclientandroid.lib.dto.core.SxPublicAdSlot

class EventProvider(di: IKoinDi) : SxEventProvider, IKoinDi by di {

    /**
     * Koin's inject is lazy, so these resolve on first use, not at construction.
     */
    private val adInfoObserver: IObservable2<Any, SxAdInfo> by inject(TypeQualifier(SxAdInfo::class))
    private val publicAdObserver: IObservable2<Any, SxPublicAd> by inject(TypeQualifier(SxPublicAd::class))
    private val publicAdSlotObserver: IObservable2<Any, SxPublicAdSlot> by inject(TypeQualifier(SxPublicAdSlot::class))


    override val adInfo: SxAdInfo
        get() = adInfoObserver.value

    override val publicAd: SxPublicAd
        get() = publicAdObserver.value

    override val publicAdSlot: SxPublicAdSlot
        get() = publicAdSlotObserver.value


    override fun addAdInfoListener(
        listener: (IOnChangedScope2<out Any, SxAdInfo>, SxAdInfo) -> Unit
    ): () -> Unit {
        return adInfoObserver.observe { listener(this, it) }
    }

    override fun addPublicAdListener(
        listener: (IOnChangedScope2<out Any, SxPublicAd>, SxPublicAd) -> Unit
    ): () -> Unit {
        return publicAdObserver.observe { listener(this, it) }
    }

    override fun addPublicAdSlotListener(
        listener: (IOnChangedScope2<out Any, SxPublicAdSlot>, SxPublicAdSlot) -> Unit
    ): () -> Unit {
        return publicAdSlotObserver.observe { listener(this, it) }
    }
}
