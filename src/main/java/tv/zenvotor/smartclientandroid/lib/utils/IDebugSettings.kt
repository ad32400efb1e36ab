/*
 * Rewrites ad request parameters with debug overrides. The public applyDebugSettings on params
 * handles InstreamParams and OutstreamParams and returns any other type unchanged. For those two
 * types it rebuilds the configuration, and for instream also every ad slot, through private
 * overloads that copy immutable values field by field. The settings object comes from the
 * companion property or from DebugSettings.initialize(). As a side effect, the incoming
 * configuration, slot and environment variables are written back into that object, so it holds the
 * last inputs it saw.
 */
package tv.zenvotor.smartclientandroid.lib.utils

import com.iab.omid.library.smartcliptv.adsession.ImpressionType

import dev.ixbelio.utils.misc.nullWhenBlank

import tv.zenvotor.smartclientandroid.lib.di.modules.IParams
import tv.zenvotor.smartclientandroid.lib.di.modules.InstreamParams
import tv.zenvotor.smartclientandroid.lib.di.modules.OutstreamParams
import tv.zenvotor.smartclientandroid.lib.dto.SAdSlot
import tv.zenvotor.smartclientandroid.lib.dto.SxClickType
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration
import tv.zenvotor.smartclientandroid.lib.dto.SxConnectionType
import tv.zenvotor.smartclientandroid.lib.dto.SxDeviceType
import tv.zenvotor.smartclientandroid.lib.dto.SxEnvironmentVariables
import tv.zenvotor.smartclientandroid.lib.dto.SxEnvironmentVariables.Companion.DeviceScreenSize
import tv.zenvotor.smartclientandroid.lib.dto.SxOmidConfig
import tv.zenvotor.smartclientandroid.lib.dto.copy

/**
 * Most fields replace the request value only when non-null. SxEnvironmentVariables is the
 * exception: it takes bitrate, MIME types, device type, network, display size, title and
 * advertiser id as they are, so an unset field there clears the value.
 */
interface IDebugSettings {

    var useCoreAsProgressSource: Boolean

    /**
     * Optional for the configuration, where null keeps its list, but always copied into the
     * environment variables.
     */
    var desiredMimeTypes: List<String>?

    var desiredBitrate: Int?

    var skipOffset: Int?

    var clickType: SxClickType?

    var environmentVariables: SxEnvironmentVariables?

    var deviceType: SxDeviceType?

    var networkReachability: SxConnectionType?

    var adSlot: SAdSlot<*>?

    var separationForOutstream: Boolean

    /**
     * Replaces the configuration's user agent when non-null.
     */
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
     * Global instance; while it is null, every lookup goes to DebugSettings.initialize().
     */
    companion object {
        var debugSettings: IDebugSettings? = null
    }

}

private fun getDebugSettings(): IDebugSettings =
    IDebugSettings.debugSettings ?: DebugSettings.initialize()

/**
 * The `as T` casts are unchecked. They hold because copy returns the same class as the matched
 * receiver.
 */
@Suppress("UNCHECKED_CAST")
fun <T : IParams> T.applyDebugSettings(): T {
    val debugSettings = getDebugSettings()
    return when (this) {
        is InstreamParams -> {
            // Each slot goes through the public overload, which looks the settings up again and
            // stores the slot in adSlot, so after the loop adSlot holds the last slot.
            val adSlots = this.adSlots.map { slot ->
                slot.applyDebugSettings()
            }
            val config = this.config.applyDebugSettings(debugSettings)
            this.copy(
                config = config,
                adSlots = adSlots
            ) as T
        }

        is OutstreamParams -> {
            val config = this.config.applyDebugSettings(debugSettings)
            this.copy(config = config) as T
        }

        else -> this
    }
}

private fun SxConfiguration.applyDebugSettings(debugSettings: IDebugSettings): SxConfiguration {
    debugSettings.configuration = this
    // skipOffset overrides both this and each slot's skipAdDuration. For example, with skipOffset
    // 5 and a configured 10, both become 5.
    val skipAdDuration = debugSettings.skipOffset ?: skipAdDuration
    val desiredBitrate = debugSettings.desiredBitrate ?: desiredBitrate
    val desiredMimeTypes = debugSettings.desiredMimeTypes ?: desiredMimeTypes
    val userAgent = debugSettings.userAgent ?: userAgent
    val showMuteToggleButton = debugSettings.showMuteButton ?: showMuteToggleButton
    val newClickType = debugSettings.clickType ?: clickType
    val newOmidConfig = omidConfig.applyDebugSettings(debugSettings)
    val ifa = debugSettings.advertiserId ?: ifa
    return copy(
        skipAdDuration = skipAdDuration,
        desiredBitrate = desiredBitrate,
        desiredMimeTypes = desiredMimeTypes,
        userAgent = userAgent,
        showMuteToggleButton = showMuteToggleButton,
        clickType = newClickType,
        ifa = ifa,
        omidConfig = newOmidConfig
    ).also {
        // titleRaw is set on the copy after copy() and on every call, so an unset adTitle leaves
        // it null.
        it.titleRaw = debugSettings.adTitle?.nullWhenBlank()
    }
}

/**
 * Records the receiver in adSlot before rewriting it.
 */
fun <S : SAdSlot<S>> S.applyDebugSettings(): S {
    val debugSettings = getDebugSettings()
    debugSettings.adSlot = this
    return applyDebugSettings(debugSettings)
}

/**
 * Opener, closer and bumper overrides apply only when separationForOutstream is true, while the
 * force flags apply either way. With separation off and forceOpener true, the slot keeps its own
 * opener but forceOpener becomes true.
 */
private fun <S : SAdSlot<S>> S.applyDebugSettings(debugSettings: IDebugSettings): S {
    val adTag = debugSettings.adTag ?: adTag
    val opener = if (debugSettings.separationForOutstream) {
        debugSettings.opener ?: opener
    } else opener
    val forceOpener = debugSettings.forceOpener ?: forceOpener
    val closer = if (debugSettings.separationForOutstream) {
        debugSettings.closer ?: closer
    } else closer
    val forceCloser = debugSettings.forceCloser ?: forceCloser
    val bumper = if (debugSettings.separationForOutstream) {
        debugSettings.bumper ?: bumper
    } else bumper
    val forceBumper = debugSettings.forceBumper ?: forceBumper
    val newEnvVars = envVars.applyDebugSettings(debugSettings)
    val skipAdDuration = debugSettings.skipOffset ?: skipAdDuration

    return copy(
        adTag = adTag,
        opener = opener,
        forceOpener = forceOpener,
        closer = closer,
        forceCloser = forceCloser,
        bumper = bumper,
        forceBumper = forceBumper,
        envVars = newEnvVars,
        skipAdDuration = skipAdDuration
    )
}

/**
 * Stores the incoming variables first, then replaces each field with the debug value directly,
 * with no fallback to the current one.
 */
private fun SxEnvironmentVariables.applyDebugSettings(debugSettings: IDebugSettings): SxEnvironmentVariables {
    debugSettings.environmentVariables = this
    val desiredBitrate = debugSettings.desiredBitrate
    val desiredMimeTypes = debugSettings.desiredMimeTypes
    val deviceType = debugSettings.deviceType
    val networkReachability = debugSettings.networkReachability
    val displayHeight = debugSettings.displayHeight
    val displayWidth = debugSettings.displayWidth
    val deviceScreenSize = DeviceScreenSize().apply {
        height = screenHeight
        width = screenWidth
    }
    val adTitle = debugSettings.adTitle
    // A null macro stays null. Otherwise the advertiser id (ifa) is replaced even when the debug
    // value is null.
    val macro = macro?.copy(ifa = debugSettings.advertiserId)
    return copy(
        desiredBitrate = desiredBitrate,
        desiredMimeTypes = desiredMimeTypes,
        deviceType = deviceType,
        networkReachability = networkReachability,
        screenHeight = displayHeight,
        screenWidth = displayWidth,
        deviceScreenSize = deviceScreenSize,
        pageTitle = adTitle,
        macro = macro
    )
}

/**
 * Each OMID field falls back to the configured value when its override is null.
 */
private fun SxOmidConfig.applyDebugSettings(debugSettings: IDebugSettings): SxOmidConfig {
    val partnerName = debugSettings.omidPartnerName ?: partnerName
    val partnerVersion = debugSettings.omidPartnerSdkOrAppVersion ?: partnerSdkOrAppVersion
    val contentUri = debugSettings.omidContentUri ?: contentUri
    // UNSPECIFIED counts as "not set" and falls back to the configured type
    val impressionType = debugSettings.omidImpressionType
        ?.takeUnless { it == ImpressionType.UNSPECIFIED }
        ?: this.impressionType
    return copy(
        partnerName = partnerName,
        partnerSdkOrAppVersion = partnerVersion,
        contentUri = contentUri,
        impressionType = impressionType
    )
}
