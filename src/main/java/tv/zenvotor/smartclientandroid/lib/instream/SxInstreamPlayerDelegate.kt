/*
 * Lists the calls a host video player answers during instream ad playback: switching between an ad
 * URL and content, reporting position and duration, muting, and toggling playback. The remaining
 * hooks have default bodies, so implementers override only the ones they need.
 */
package tv.zenvotor.smartclientandroid.lib.instream

import tv.zenvotor.smartclientandroid.lib.dto.SxLayoutConfiguration
import tv.zenvotor.smartclientandroid.lib.dto.SxSequencerAdSlot
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfo

@Deprecated(
    message = "Please use SxInstreamVideoPlayerWrapper instead.",
    level = DeprecationLevel.WARNING,
    replaceWith = ReplaceWith("SxInstreamVideoPlayerWrapper", "tv.zenvotor.smartclientandroid.lib.video_player.SxInstreamVideoPlayerWrapper"),
)
interface SxInstreamPlayerDelegate {

  suspend fun showAd(videoUrl: String)

  suspend fun showContent()

  fun getCurrentVideoPosition(): Long?

  fun getCurrentVideoDuration(): Long?

  var mute: Boolean

  suspend fun onNewAdInfo(adInfo: SxAdInfo) = Unit

  suspend fun sequenceFinished() = Unit

  suspend fun seek(offset: Long) = Unit

  suspend fun applyLayoutConfiguration(configuration: SxLayoutConfiguration) = Unit

  /**
   * By default every remaining slot is kept; an override can return a different list of slots.
   */
  suspend fun onContentVideoSought(
    remainingAdSlots: List<SxSequencerAdSlot>,
    removedAdSlots: List<SxSequencerAdSlot>,
  ): List<SxSequencerAdSlot> = remainingAdSlots

  suspend fun setPlaybackActive(active: Boolean)
}
