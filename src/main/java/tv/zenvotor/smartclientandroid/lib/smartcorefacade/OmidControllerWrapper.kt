package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import tv.zenvotor.smartclientandroid.lib.di.IKoinDi
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfoEventType

/**
 * What the players report to OMID.
 */
interface OmidControllerWrapper {
    /**
     * Sets up OMID for the ad of [koinDi] and starts its session.
     */
    suspend fun omidInitialize(koinDi: IKoinDi)

    fun omidBufferingStateChanged(buffering: Boolean)

    fun omidVolumeChanged(volume: Float)

    fun omidAdSkipped()

    fun omidNewEvent(type: SxAdInfoEventType?)

    fun omidPlayerCollapsed()

    fun omidStop()

    fun omidRelease()
}
