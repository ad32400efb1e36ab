/*
 * An instream slot whose skippable arguments become the force flags and whose autoplay is fixed
 * on. The position is also the slot's extra.
 */
package tv.zenvotor.smartclientandroid.lib.dto

import tv.zenvotor.smartclientandroid.lib.dto.sequencer.SxSequencerPosition

/**
 * An instream ad slot that plays when the content reaches [position].
 */
class SxSequencerAdSlot(
    override val adTag: String,
    val position: SxSequencerPosition,
    override val opener: String? = null,
    openerSkippable: Boolean = false,
    override val closer: String? = null,
    closerSkippable: Boolean = false,
    override val bumper: String? = null,
    bumperSkippable: Boolean = false,
    override val envVars: SxEnvironmentVariables = SxEnvironmentVariables(),
    override val skipAdDuration: Int = -1
) : SAdSlot<SxSequencerAdSlot>() {
    /**
     * Each skippable argument becomes the matching force flag unchanged.
     */
    override val forceOpener: Boolean = openerSkippable
    override val forceCloser: Boolean = closerSkippable
    override val forceBumper: Boolean = bumperSkippable
    /**
     * Fixed to true for every sequencer slot, with no constructor argument.
     */
    override val autoPlay: Boolean = true
    /**
     * A getter, so extra always returns the current position object.
     */
    override val extra: Any get() = position

    /**
     * Shows only the ad tag and the position's value.
     */
    override fun toString() = "SxSequencerAdSlot(adTag=$adTag, position=${position.value})"
}
