/*
 * Collects the environment values sent with an ad slot and converts them to and from JSON. The
 * secondary constructor fills values from the device and the configuration. withDefaults layers
 * per-slot values over such a base. The shared Moshi adapter in the companion serves both toJson
 * and the String.fromJson extension.
 */
package tv.zenvotor.smartclientandroid.lib.dto

import android.content.Context
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import tv.zenvotor.smartclientandroid.lib.utils.JsonConverter
import tv.zenvotor.smartclientandroid.lib.utils.screenHeight
import tv.zenvotor.smartclientandroid.lib.utils.screenWidth

/**
 * Parses with the same lazily built adapter that toJson uses, so both directions agree on key
 * names.
 */
internal fun String.fromJson(): SxEnvironmentVariables? =
        SxEnvironmentVariables.moshiBuilder.fromJson(this)

/**
 * What the core is told about the device, the player and the app with each ad slot. Sizes are in
 * pixels, playerSize as (width, height).
 */
@JsonClass(generateAdapter = true)
data class SxEnvironmentVariables(
    val desiredBitrate: Int? = null,
    val desiredMimeTypes: List<String>? = null,
    val deviceType: SxDeviceType? = null,
    val networkReachability: SxConnectionType? = null,
    val playerHeight: Int? = null,
    val playerWidth: Int? = null,
    val playerSize: Pair<Int, Int>? = null,
    val screenHeight: Int? = null,
    val screenWidth: Int? = null,
    val deviceScreenSize: SxEnvironmentVariables.Companion.DeviceScreenSize? = null,
    val pageTitle: String? = null,
    val allowInswipe: Boolean? = null,
    val fif: String? = null,
    val of: String? = null,
    val blocked: Boolean? = null,
    val macro: SxMacros? = null
) {
    /**
     * The values the device and the configuration tell.
     */
    constructor(context: Context, config: SxConfiguration) : this(
        desiredBitrate = config.desiredBitrate.takeIf { it > 0 },
        desiredMimeTypes = config.desiredMimeTypes.takeIf { it.isNotEmpty() },
        deviceType = SxDeviceType.getDeviceType(context),
        networkReachability = SxConnectionType.getConnectionType(context),
        screenHeight = context.screenHeight(),
        screenWidth = context.screenWidth(),
        deviceScreenSize = DeviceScreenSize().apply {
            // DeviceScreenSize takes no constructor arguments, so its fields are set after
            // creation. The screen size is sent twice, here and as screenHeight/screenWidth, while
            // the player size fields stay null.
            height = context.screenHeight()
            width = context.screenWidth()
        },
        macro = SxMacros(
            appName = context.applicationInfo.loadLabel(context.packageManager).toString(),
            appBundle = context.packageName,
            clickType = config.clickType,
            ifa = config.ifa
        )
    )

    // Nulls are written or dropped according to the adapter's settings.
    fun toJson(): String = moshiBuilder.toJson(this)

    /**
     * Each value that is null here is taken from [defaults].
     */
    internal fun withDefaults(defaults: SxEnvironmentVariables) = SxEnvironmentVariables(
        desiredBitrate ?: defaults.desiredBitrate,
        desiredMimeTypes ?: defaults.desiredMimeTypes,
        deviceType ?: defaults.deviceType,
        networkReachability ?: defaults.networkReachability,
        playerHeight ?: defaults.playerHeight,
        playerWidth ?: defaults.playerWidth,
        playerSize ?: defaults.playerSize,
        screenHeight ?: defaults.screenHeight,
        screenWidth ?: defaults.screenWidth,
        deviceScreenSize ?: defaults.deviceScreenSize,
        pageTitle ?: defaults.pageTitle,
        allowInswipe ?: defaults.allowInswipe,
        fif ?: defaults.fif,
        of ?: defaults.of,
        blocked ?: defaults.blocked,
        macro ?: defaults.macro
    )

    companion object {
        // Built once, on first use, from the shared Moshi instance. Because of
        // @JsonClass(generateAdapter = true), Moshi resolves this to
        // SxEnvironmentVariablesJsonAdapter.
        val moshiBuilder: JsonAdapter<SxEnvironmentVariables> by lazy {
            JsonConverter.moshi.adapter(SxEnvironmentVariables::class.java)
        }

        // Mutable with a no-argument constructor, so its JSON adapter creates it first and assigns
        // fields afterwards.
        @JsonClass(generateAdapter = true)
        class DeviceScreenSize {
            var height: Int? = null
            var width: Int? = null
        }
    }
}
