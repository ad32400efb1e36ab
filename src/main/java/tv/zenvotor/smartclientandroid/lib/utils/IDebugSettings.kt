package tv.zenvotor.smartclientandroid.lib.utils

import com.iab.omid.library.smartcliptv.adsession.ImpressionType

import tv.zenvotor.smartclientandroid.lib.dto.SAdSlot
import tv.zenvotor.smartclientandroid.lib.dto.SxClickType
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration
import tv.zenvotor.smartclientandroid.lib.dto.SxConnectionType
import tv.zenvotor.smartclientandroid.lib.dto.SxDeviceType
import tv.zenvotor.smartclientandroid.lib.dto.SxEnvironmentVariables

/**
 * Each property is a settable override; most are nullable, so they can stay unset.
 */
interface IDebugSettings {

    var useCoreAsProgressSource: Boolean

    var desiredMimeTypes: List<String>?

    var desiredBitrate: Int?

    var skipOffset: Int?

    var clickType: SxClickType?

    var environmentVariables: SxEnvironmentVariables?

    var deviceType: SxDeviceType?

    var networkReachability: SxConnectionType?

    var adSlot: SAdSlot<*>?

    var separationForOutstream: Boolean

    var userAgent: String?

    var contentVideo: String?

    var adTag: String?

    var forceBumper: Boolean?

    var forceCloser: Boolean?

    var forceOpener: Boolean?

    var configuration: SxConfiguration?

    var bumper: String?

    var closer: String?

    var opener: String?

    var showMuteButton: Boolean?

    var omidImpressionType: ImpressionType?

    var omidPartnerName: String?

    var omidPartnerSdkOrAppVersion: String?

    var omidContentUri: String?

    var displayWidth: Int?

    var displayHeight: Int?

    var adTitle: String?

    var advertiserId: String?

    fun reset(): IDebugSettings

    /**
     * This global slot stays null until something assigns it, so every reader must handle null.
     */
    companion object {
        var debugSettings: IDebugSettings? = null
    }

}
