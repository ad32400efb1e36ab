package tv.zenvotor.smartclientandroid.lib.dto.sequencer

import tv.zenvotor.smartclientandroid.lib.utils.Constants

/**
 * A position as a share of the content's duration: 0.0 before the content, 1.0 at its end.
 */
class SxSequencerRelativePosition(override val value: Double) : SxSequencerPosition {

    /**
     * 0.0 or less matches at once, even while the duration is unknown. Any other value needs the
     * duration and matches up to two sequencer checks early, so that 1.0 matches before the
     * content has ended.
     */
    override fun match(position: Long, duration: Long): Boolean =
        value <= 0.0 || (duration > 0 &&
                position >= value * duration - Constants.SEQUENCER_CHECK_INTERVAL.millis * 2)

    override fun toString() = "SxSequencerRelativePosition($value)"
}
