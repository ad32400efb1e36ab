package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import dev.ixbelio.utils.delegates.IOnChangedScope2
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfo
import tv.zenvotor.smartclientandroid.lib.dto.core.SxPublicAd
import tv.zenvotor.smartclientandroid.lib.dto.core.SxPublicAdSlot

/**
 * The ad's data as SmartCore last reported it, and listeners for its changes. Each add function
 * returns the function that removes the listener again.
 */
interface SxEventProvider {
    val adInfo: SxAdInfo

    val publicAd: SxPublicAd

    val publicAdSlot: SxPublicAdSlot

    fun addAdInfoListener(listener: (IOnChangedScope2<out Any, SxAdInfo>, SxAdInfo) -> Unit): () -> Unit

    fun addPublicAdListener(listener: (IOnChangedScope2<out Any, SxPublicAd>, SxPublicAd) -> Unit): () -> Unit

    fun addPublicAdSlotListener(listener: (IOnChangedScope2<out Any, SxPublicAdSlot>, SxPublicAdSlot) -> Unit): () -> Unit
}
