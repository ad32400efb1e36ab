package tv.zenvotor.smartclientandroid.lib.di.modules

import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration

/**
 * What SxAdSlotController.create needs to build one ad instance.
 */
interface IParams {
    val config: SxConfiguration
}
