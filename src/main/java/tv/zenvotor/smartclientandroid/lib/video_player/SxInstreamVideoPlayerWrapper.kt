package tv.zenvotor.smartclientandroid.lib.video_player

import tv.zenvotor.smartclientandroid.lib.dto.SxSequencerAdSlot

/**
 * The player of an app's content video, which the sequencer also plays the ads in.
 */
interface SxInstreamVideoPlayerWrapper : SxVideoPlayerWrapper {

    /**
     * Shows the content again, where it was left.
     */
    suspend fun loadContent()

    /**
     * Called once every ad slot has been played and the content has ended.
     */
    suspend fun sequenceFinished()

    /**
     * Seeks the current media to [offset] ms.
     */
    suspend fun seek(offset: Long)

    /**
     * Called when the user jumped over ad slots in the content: [removedAdSlots] are the slots
     * passed by the jump. The result is the list of slots still to be played; by default the
     * passed slots are dropped.
     */
    suspend fun onContentVideoSought(
        remainingAdSlots: List<SxSequencerAdSlot>,
        removedAdSlots: List<SxSequencerAdSlot>
    ): List<SxSequencerAdSlot> = remainingAdSlots
}
