package tv.zenvotor.smartclientandroid.lib.dto.sequencer

/**
 * Where in the content an instream ad slot plays.
 */
interface SxSequencerPosition {
    val value: Number

    /**
     * Whether the content, at [position] of [duration] (both ms, duration -1 while unknown), has
     * reached this position.
     */
    fun match(position: Long, duration: Long): Boolean
}
