package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import android.content.Context
import tv.zenvotor.smartclientandroid.lib.dto.SAdSlot
import tv.zenvotor.smartclientandroid.lib.dto.SxAdSlot
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration
import tv.zenvotor.smartclientandroid.lib.dto.SxEnvironmentVariables
import tv.zenvotor.smartclientandroid.lib.dto.fromJson
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfo
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdVerification
import tv.zenvotor.smartclientandroid.lib.dto.core.SxPluginError
import tv.zenvotor.smartclientandroid.lib.dto.core.SxPublicAd
import tv.zenvotor.smartclientandroid.lib.dto.core.SxPublicAdSlot
import tv.zenvotor.smartclientandroid.lib.utils.IDebugSettings

/**
 * Interface for dispatching commands to SmartCore.
 */
internal interface CoreCommandDispatcher : EventDispatcher {

    /**
     * Represents the configuration for the SxPlayer.
     *
     * @property config The configuration for the SxPlayer.
     *
     * @see SxConfiguration
     */
    val config: SxConfiguration

    /**
     * The context in which the SxPlayer is being used.
     *
     * @property context The context in which the SxPlayer is being used.
     *
     * @see Context
     */
    val context: Context

    /**
     * Returns a list of SxAdVerification objects for the current ad.
     *
     * @return A list of SxAdVerification objects for the current ad.
     *
     * @see List
     * @see SxAdVerification
     */
    suspend fun getAdVerification(): List<SxAdVerification>?

    /**
     * Returns the SxPluginError for the current ad.
     *
     * @return The SxPluginError for the current ad.
     *
     * @see SxPluginError
     */
    suspend fun getPluginError(): SxPluginError?

    /**
     * Returns the SxPublicAd for the current ad.
     *
     * @return The SxPublicAd for the current ad.
     *
     * @see SxPublicAd
     */
    suspend fun getPublicAd(): SxPublicAd?

    /**
     * Returns the SxPublicAdSlot for the current ad.
     *
     * @return The SxPublicAdSlot for the current ad.
     *
     * @see SxPublicAdSlot
     */
    suspend fun getPublicAdSlot(): SxPublicAdSlot?

    /**
     * Starts the ad slot.
     */
    suspend fun startAdSlot()

    /**
     * Loads the given [adSlot]
     */
    suspend fun <S : SAdSlot<S>> loadAd(adSlot: S)

    /**
     * Returns the click-through url string.
     *
     * @return The click-through url string.
     */
    suspend fun clickThrough(): String?

    /**
     * Returns the current SxAdInfo.
     *
     * @return The current SxAdInfo.
     *
     * @see SxAdInfo
     */
    suspend fun getAdInfo(): SxAdInfo?

    /**
     * Skips the current ad.
     */
    suspend fun skipCurrentAd()

    /**
     * Loads the given ad tag with the specified options.
     *
     * @param adTag The ad tag to load.
     * @param autoPlay Whether to automatically play the ad. Defaults to true.
     * @param opener The id of the ad slot that should be played before this ad.
     * @param closer The id of the ad slot that should be played after this ad.
     * @param bumper The id of the ad slot that should be played as bumper.
     * @param envVars Environment variables to be passed to SmartCore Web.
     * @param skipAdDuration The duration after which the user can skip the ad. Defaults to the value set in the [IDebugSettings] or the default value from the [SxConfiguration].
     * @see SxEnvironmentVariables
     */
    @Deprecated(
        "Use loadAd(adSlot) instead.",
        ReplaceWith("loadAd(adSlot)", "tv.zenvotor.smartclientandroid.lib.smartcorefacade.CoreCommandDispatcher"),
        level = DeprecationLevel.WARNING
    )
    /**
     * Each call evaluates its defaults afresh: envVars is built from the current context and
     * config, and a debug skipOffset takes precedence over config.skipAdDuration. If fromJson
     * yields null, the !! throws a NullPointerException and nothing is loaded.
     */
    @Suppress("LongParameterList")
    suspend fun loadAd(
        adTag: String,
        autoPlay: Boolean = true,
        opener: String? = null,
        closer: String? = null,
        bumper: String? = null,
        envVars: String? = SxEnvironmentVariables(context, config).toJson(),
        skipAdDuration: Int = IDebugSettings.debugSettings?.skipOffset ?: config.skipAdDuration
    ) {
        // Every legacy overload ends up in the generic loadAd(adSlot), so that method is the only
        // one an implementation has to provide.
        @Suppress("DEPRECATION")
        loadAd(
            SxAdSlot(
                adTag,
                autoPlay,
                opener,
                false,
                closer,
                false,
                bumper,
                false,
                envVars?.fromJson()!!,
                skipAdDuration
            )
        )
    }

    /**
     * Loads the given ad tag with the specified options.
     *
     * @param adTag The ad tag to load.
     * @param opener The id of the ad slot that should be played before this ad.
     * @param closer The id of the ad slot that should be played after this ad.
     * @param bumper The id of the ad slot that should be played as bumper.
     * @param envVars Environment variables to be passed to SmartCore Web.
     * @param skipAdDuration The duration after which the user can skip the ad. Defaults to the value set in the [IDebugSettings] or the default value from the [SxConfiguration].
     * @see SxEnvironmentVariables
     */
    @Deprecated(
        "Use loadAd(adSlot) instead.",
        ReplaceWith("loadAd(adSlot)", "tv.zenvotor.smartclientandroid.lib.smartcorefacade.CoreCommandDispatcher"),
        level = DeprecationLevel.WARNING
    )
    /**
     * Same as the overload above, with autoPlay fixed to true. The defaults are evaluated here and
     * passed on explicitly. In a positional call, a String as the second argument selects this
     * overload as opener, while a Boolean selects the one above.
     */
    @Suppress("LongParameterList")
    suspend fun loadAd(
        adTag: String,
        opener: String? = null,
        closer: String? = null,
        bumper: String? = null,
        envVars: String? = SxEnvironmentVariables(context, config).toJson(),
        skipAdDuration: Int = IDebugSettings.debugSettings?.skipOffset ?: config.skipAdDuration
    ) = loadAd(adTag, true, opener, closer, bumper, envVars, skipAdDuration)
}
