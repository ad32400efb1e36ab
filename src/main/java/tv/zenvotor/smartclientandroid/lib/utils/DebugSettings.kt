/*
 * Keeps the SDK's debug overrides in memory behind IDebugSettings. Most overrides are nullable
 * properties delegated to one shared map, keyed by property name, while the two Boolean flags are
 * plain fields. The private constructor leaves the companion's initialize as the only way to
 * create an instance, and reset puts everything back to its unset state.
 */
package tv.zenvotor.smartclientandroid.lib.utils

import com.iab.omid.library.smartcliptv.adsession.ImpressionType
import tv.zenvotor.smartclientandroid.lib.dto.SAdSlot
import tv.zenvotor.smartclientandroid.lib.dto.SxClickType
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration
import tv.zenvotor.smartclientandroid.lib.dto.SxConnectionType
import tv.zenvotor.smartclientandroid.lib.dto.SxDeviceType
import tv.zenvotor.smartclientandroid.lib.dto.SxEnvironmentVariables

/**
 * The in-memory debug settings: every override starts unset (null, or false for the flags).
 */
class DebugSettings private constructor() : IDebugSettings {

    /**
     * Holds the nullable overrides by property name; a missing name reads as null.
     */
    private val overrides = HashMap<String, Any?>().withDefault { null }

    /**
     * These two are not in the map, so clearing the map leaves them untouched; reset sets them
     * back to false itself.
     */
    override var useCoreAsProgressSource: Boolean = false
    override var separationForOutstream: Boolean = false

    /**
     * Each delegated property reads and writes the map entry named after it. For example,
     * skipOffset = 5 stores "skipOffset" to 5, and setting it to null stores a null value instead
     * of removing the key.
     */
    override var desiredMimeTypes: List<String>? by overrides
    override var desiredBitrate: Int? by overrides
    override var skipOffset: Int? by overrides
    override var clickType: SxClickType? by overrides
    override var environmentVariables: SxEnvironmentVariables? by overrides
    override var deviceType: SxDeviceType? by overrides
    override var networkReachability: SxConnectionType? by overrides
    override var adSlot: SAdSlot<*>? by overrides
    override var userAgent: String? by overrides
    override var contentVideo: String? by overrides
    override var adTag: String? by overrides
    override var forceBumper: Boolean? by overrides
    override var forceCloser: Boolean? by overrides
    override var forceOpener: Boolean? by overrides
    override var configuration: SxConfiguration? by overrides
    override var bumper: String? by overrides
    override var closer: String? by overrides
    override var opener: String? by overrides
    override var showMuteButton: Boolean? by overrides
    override var omidImpressionType: ImpressionType? by overrides
    override var omidPartnerName: String? by overrides
    override var omidPartnerSdkOrAppVersion: String? by overrides
    override var omidContentUri: String? by overrides
    override var displayWidth: Int? by overrides
    override var displayHeight: Int? by overrides
    override var adTitle: String? by overrides
    override var advertiserId: String? by overrides

    /**
     * One clear() unsets every map-backed override at once. It returns this same instance, so
     * calls can be chained on the result.
     */
    override fun reset(): IDebugSettings {
        overrides.clear()
        useCoreAsProgressSource = false
        separationForOutstream = false
        return this
    }

    /**
     * Each call makes a new instance and replaces whichever one was registered before.
     */
    companion object {
        /**
         * Creates the settings and registers them in [IDebugSettings.debugSettings].
         */
        fun initialize(): IDebugSettings =
            DebugSettings().also { IDebugSettings.debugSettings = it }
    }
}
