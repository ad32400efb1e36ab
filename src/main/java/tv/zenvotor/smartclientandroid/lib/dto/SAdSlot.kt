package tv.zenvotor.smartclientandroid.lib.dto

import android.content.Context

/**
 * An ad slot as the core loads it. [S] is the slot's own type, so changed copies keep it.
 */
abstract class SAdSlot<S : SAdSlot<S>> {
    abstract val adTag: String

    /**
     * What only this kind of slot has: autoplay for an [SxAdSlot], the position for an
     * [SxSequencerAdSlot].
     */
    abstract val extra: Any
    abstract val autoPlay: Boolean
    abstract val opener: String?
    abstract val forceOpener: Boolean
    abstract val closer: String?
    abstract val forceCloser: Boolean
    abstract val bumper: String?
    abstract val forceBumper: Boolean
    abstract val envVars: SxEnvironmentVariables

    /**
     * Seconds after which the ad can be skipped; 0 or less: not set.
     */
    abstract val skipAdDuration: Int

    /**
     * A copy whose unset environment variables come from the device and the configuration, and
     * whose unset skip duration comes from the configuration.
     */
    @Suppress("UNCHECKED_CAST")
    fun applyContextAndConfig(context: Context, config: SxConfiguration): S = (this as S).copy(
        envVars = envVars.withDefaults(SxEnvironmentVariables(context, config)),
        skipAdDuration = skipAdDuration.takeIf { it > 0 } ?: config.skipAdDuration
    )
}

/**
 * A slot without an ad.
 */
object EmptyAdSlot : SAdSlot<EmptyAdSlot>() {
    override val adTag = ""
    override val extra: Any = Unit
    override val autoPlay = false
    override val opener: String? = null
    override val forceOpener = false
    override val closer: String? = null
    override val forceCloser = false
    override val bumper: String? = null
    override val forceBumper = false
    override val envVars = SxEnvironmentVariables()
    override val skipAdDuration = -1
}
