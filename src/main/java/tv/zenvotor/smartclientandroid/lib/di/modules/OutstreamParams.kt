package tv.zenvotor.smartclientandroid.lib.di.modules

import android.view.View
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration

/**
 * The ad view gives the instance its View and Context.
 */
data class OutstreamParams(
    val adView: View,
    override val config: SxConfiguration,
) : IParams
