/*
 * Defines the outstream ad slot and a copy helper that works across slot types. copy takes each
 * field from the slot as its default and rebuilds the same concrete class with any overrides. The
 * type-specific constructor argument is carried through the untyped extra property, and SxAdSlot
 * keeps its autoplay flag there.
 */
package tv.zenvotor.smartclientandroid.lib.dto

import tv.zenvotor.smartclientandroid.lib.dto.sequencer.SxSequencerPosition

/**
 * An extra of the wrong type fails with ClassCastException, for example a String for an SxAdSlot.
 * An EmptyAdSlot comes back unchanged whatever is passed, and any other subclass throws
 * IllegalArgumentException.
 */
internal fun <S : SAdSlot<S>> S.copy(
    adTag: String = this.adTag,
    extra: Any = this.extra,
    opener: String? = this.opener,
    forceOpener: Boolean = this.forceOpener,
    closer: String? = this.closer,
    forceCloser: Boolean = this.forceCloser,
    bumper: String? = this.bumper,
    forceBumper: Boolean = this.forceBumper,
    envVars: SxEnvironmentVariables = this.envVars,
    skipAdDuration: Int = this.skipAdDuration,
) = when (this) {
    is SxAdSlot -> SxAdSlot(adTag, extra as Boolean, opener, forceOpener, closer, forceCloser, bumper, forceBumper, envVars, skipAdDuration)
    is SxSequencerAdSlot -> SxSequencerAdSlot(adTag, extra as SxSequencerPosition, opener, forceOpener, closer, forceCloser, bumper, forceBumper, envVars, skipAdDuration)
    is EmptyAdSlot -> this
    else -> throw IllegalArgumentException("Unknown SAdSlot type ${this::class}")
} as S

/**
 * An outstream ad slot. Autoplays unless [autoplay] is false; a null opener, closer or bumper
 * plays no such clip.
 */
class SxAdSlot(
    override val adTag: String,
    autoplay: Boolean = true,
    override val opener: String? = null,
    override val forceOpener: Boolean = false,
    override val closer: String? = null,
    override val forceCloser: Boolean = false,
    override val bumper: String? = null,
    override val forceBumper: Boolean = false,
    override val envVars: SxEnvironmentVariables = SxEnvironmentVariables(),
    override val skipAdDuration: Int = -1
) : SAdSlot<SxAdSlot>() {
    override val autoPlay: Boolean = autoplay
    /**
     * Exposes autoPlay as extra so that copy can feed it back into the autoplay constructor
     * parameter.
     */
    override val extra: Any get() = autoPlay

    /**
     * Shows only the tag and the autoplay flag, so two slots that differ in opener, closer, bumper
     * or env vars print the same.
     */
    override fun toString() = "SxAdSlot(adTag=$adTag, autoPlay=$autoPlay)"
}
