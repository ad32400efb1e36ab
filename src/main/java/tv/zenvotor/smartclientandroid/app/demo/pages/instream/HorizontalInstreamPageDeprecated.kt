/*
 * Runs a deprecated in-stream demo in which one ExoPlayer instance alternates between ad videos
 * and a content video, driven by an SxSequencer that receives this fragment as its
 * SxInstreamPlayerDelegate. onViewCreated builds the player first and then the sequencer, whose ad
 * slots come from createAdSlots. The delegate callbacks showAd and showContent reload the player,
 * saving the content position before an ad and restoring it afterwards. Player state changes are
 * mapped back into sequencer.latestPlaybackState. isShowingContent and the saved window and
 * position are the state these calls share.
 */
package tv.zenvotor.smartclientandroid.app.demo.pages.instream

import android.app.AlertDialog
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

import dev.ixbelio.utils.coroutines.scope.MainCoroutineScope
import dev.ixbelio.utils.log.Log

import kotlin.coroutines.CoroutineContext

import kotlinx.android.synthetic.main.fragment_instream_page.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import tv.zenvotor.smartclientandroid.app.demo.R
import tv.zenvotor.smartclientandroid.app.demo.pages.PlaybackInfo
import tv.zenvotor.smartclientandroid.app.demo.utils.toGone
import tv.zenvotor.smartclientandroid.lib.SxSequencer
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration
import tv.zenvotor.smartclientandroid.lib.dto.SxLayoutConfiguration
import tv.zenvotor.smartclientandroid.lib.dto.SxSequencerAdSlot
import tv.zenvotor.smartclientandroid.lib.dto.sequencer.SxSequencerPlaybackState
import tv.zenvotor.smartclientandroid.lib.dto.sequencer.SxSequencerRelativePosition
import tv.zenvotor.smartclientandroid.lib.instream.SxInstreamPlayerDelegate
import tv.zenvotor.smartclientandroid.lib.utils.IDebugSettings

@Deprecated(message = "Can be removed when SxInstreamPlayerDelegate is removed from the lib.")
open class HorizontalInstreamPageDeprecated : Fragment(), SxInstreamPlayerDelegate,
    Player.EventListener, CoroutineScope {

    /**
     * The fragment's own scope runs on the main thread with no Job; the dialog coroutines use
     * mainScope instead, which onDestroyView cancels.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    private val mainScope = MainCoroutineScope()

    private var exoPlayer: SimpleExoPlayer? = null
    private var dataSourceFactory: DefaultDataSourceFactory? = null
    private var bandwidthMeter: DefaultBandwidthMeter? = null
    /**
     * Content window and position captured when an ad replaces content; both stay null until the
     * first such switch, so content then starts from the beginning.
     */
    private var lastContentVideoWindowIndex: Int? = null
    private var lastContentVideoPosition: Long? = null

    private lateinit var sequencer: SxSequencer

    /**
     * True while the content video is loaded; showAd reads it to decide whether to save the
     * content position, and showContent reads it to skip a reload.
     */
    private var isShowingContent = false

    /**
     * Set only as a side effect of createAdSlots during initSequencer; onContentVideoSought reads
     * it to restore slots behind the new playhead.
     */
    private lateinit var latestCreatedAdSlots: List<SxSequencerAdSlot>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.fragment_instream_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.title = getString(R.string.pre_mid_post_roll_page_deprecated_title)

        // The player must exist before the sequencer is built. initVideoPlayer throws when
        // playerView is null, so initSequencer only runs with the view present.
        initVideoPlayer()
        playerView?.let { initSequencer(it) }
    }

    override fun onResume() {
        super.onResume()
        // sequencer is lateinit but is set in onViewCreated, which runs before any onResume of
        // this view.
        sequencer.playWhenReady = true
    }

    override fun onPause() {
        sequencer.playWhenReady = false
        super.onPause()
    }

    /**
     * Child fragment removal allows state loss because the state may already be saved at this
     * point. Cancelling mainScope stops pending click-through dialogs before the player and
     * sequencer are released.
     */
    override fun onDestroyView() {
        val fragment = childFragmentManager.findFragmentById(R.id.playbackInfoFragment)
        if (fragment != null) {
            childFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
        }
        mainScope.cancel()
        exoPlayer?.release()
        sequencer.release()
        super.onDestroyView()
    }

    protected open fun initSequencer(playerView: PlayerView) {
        // The !! calls throw if the PlayerView has no surface view or overlay frame; createAdSlots
        // here also fills latestCreatedAdSlots.
        sequencer = SxSequencer(
            this,
            playerView.videoSurfaceView!!,
            playerView.overlayFrameLayout!!,
            createAdSlots(),
            getConfiguration()
        )
        childFragmentManager.beginTransaction()
            .replace(R.id.playbackInfoFragment, PlaybackInfo.newInstance(sequencer))
            .commit()
        sequencer.playWhenReady = true
    }

    /**
     * The slots run from 0.0 (start) to 1.0 (end) of the content. The list is also kept in
     * latestCreatedAdSlots, which onContentVideoSought reads, so overrides must go through this
     * method or set that field.
     */
    protected open fun createAdSlots(): List<SxSequencerAdSlot> =
        listOf(
            createAdSlot(0.0),
            createAdSlot(0.33),
            createAdSlot(0.66),
            createAdSlot(1.0)
        ).also { latestCreatedAdSlots = it }

    /**
     * Every slot shares the same ad tag and opener, closer and bumper URLs; only the relative
     * position differs.
     */
    protected open fun createAdSlot(position: Double): SxSequencerAdSlot {
        return SxSequencerAdSlot(
            getString(R.string.ad_tag_5sec),
            SxSequencerRelativePosition(position),
            getString(R.string.default_opener_url),
            false,
            getString(R.string.default_closer_url),
            false,
            getString(R.string.default_bumper_url),
            false
        )
    }

    /**
     * apply sets the layout and click-through listener on SxConfiguration.INSTREAM and returns
     * that same value.
     */
    protected open fun getConfiguration(): SxConfiguration =
        SxConfiguration.INSTREAM.apply {
            layoutConfiguration = SxLayoutConfiguration(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                SxLayoutConfiguration.SxOrientation.HORIZONTAL
            )
            // The listener returns true at once, and the answer arrives later through callback:
            // true for Yes, false for No or cancel. If mainScope is cancelled before the launch
            // runs, callback is never called.
            clickThroughListener = { callback ->
                mainScope.launch {
                    AlertDialog.Builder(context)
                        .setTitle("Custom Click Through Dialog")
                        .setMessage("Do you want to proceed?")
                        .setPositiveButton("Yes") { _, _ -> callback(true) }
                        .setNegativeButton("No") { _, _ -> callback(false) }
                        .setOnCancelListener { callback(false) }
                        .show()
                }
                true
            }
        }

    /**
     * Both getters return null before the player exists.
     */
    override fun getCurrentVideoPosition(): Long? = exoPlayer?.currentPosition

    override fun getCurrentVideoDuration(): Long? = exoPlayer?.duration

    override suspend fun setPlaybackActive(active: Boolean) {
        exoPlayer?.playWhenReady = active
    }

    override suspend fun applyLayoutConfiguration(configuration: SxLayoutConfiguration) {
        playerView?.let { configuration.applyLayoutConfigurationToPlayerView(it) }
    }

    /**
     * The position is saved only when leaving content, so back-to-back ads keep it. Example:
     * content at 40000 ms in window 0, then ad A saves (0, 40000); ad B finds isShowingContent
     * false and leaves it unchanged. Ads are prepared with seeking disabled.
     */
    override suspend fun showAd(videoUrl: String) {
        if (isShowingContent) {
            lastContentVideoWindowIndex = exoPlayer?.currentWindowIndex
            lastContentVideoPosition = exoPlayer?.currentPosition
        }
        isShowingContent = false
        prepareVideoPlayback(videoUrl, true)
    }

    override suspend fun showContent() {
        if(isShowingContent) {
            Log.w("showContent called when already showing content")
            return
        }
        isShowingContent = true
        // Restores the position saved by showAd; with both values null the player resets to the
        // start.
        prepareVideoPlayback(getContentVideo(), false, lastContentVideoPosition, lastContentVideoWindowIndex)
    }

    /**
     * A debug-settings content video takes precedence over the bundled resource.
     */
    protected open fun getContentVideo(): String =
        IDebugSettings.debugSettings?.contentVideo ?: getString(R.string.bunny_mid)

    override suspend fun sequenceFinished() {
        playerView?.toGone()
    }

    /**
     * Branch order decides the result: ENDED wins even while playing; READY with playWhenReady
     * gives PLAY; any state with playWhenReady false gives PAUSE, IDLE included; what remains,
     * IDLE or BUFFERING while playWhenReady is true, gives BUFFERING.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        Log.d("playWhenReady=$playWhenReady; playbackState=${getName(playbackState)}")
        when {
            playbackState == Player.STATE_ENDED -> sequencer.latestPlaybackState = SxSequencerPlaybackState.END
            playWhenReady && playbackState == Player.STATE_READY -> sequencer.latestPlaybackState = SxSequencerPlaybackState.PLAY
            !playWhenReady -> sequencer.latestPlaybackState = SxSequencerPlaybackState.PAUSE
            else -> sequencer.latestPlaybackState = SxSequencerPlaybackState.BUFFERING
        }
    }

    /**
     * Used only for the log line above.
     */
    private fun getName(state: Int) : String {
        return when (state) {
            Player.STATE_IDLE -> "STATE_IDLE"
            Player.STATE_BUFFERING -> "STATE_BUFFERING"
            Player.STATE_READY -> "STATE_READY"
            Player.STATE_ENDED -> "STATE_ENDED"
            else -> "UNKNOWN"
        }
    }

    /**
     * Re-adds created slots that lie after the new playhead but are absent from remainingAdSlots,
     * appending them in reverse position order. Example: position 30000 of 60000 gives 0.5; with
     * remaining empty, 1.0 then 0.66 are appended. With no player, duration -1 makes the ratio
     * negative, so every missing slot qualifies. The casts throw if a position is not a Double or
     * a remaining slot is not a SxSequencerRelativePosition.
     */
    override suspend fun onContentVideoSought(
        remainingAdSlots: List<SxSequencerAdSlot>,
        removedAdSlots: List<SxSequencerAdSlot>
    ): List<SxSequencerAdSlot> {
        val toBePlayedAdSlots = remainingAdSlots.toMutableList()
        val currentVideoPosition = exoPlayer?.currentPosition ?: 0
        val videoDuration = exoPlayer?.duration ?: -1
        val positionRelativeToVideoLength = currentVideoPosition.toDouble() / videoDuration.toDouble()
        latestCreatedAdSlots.asReversed().forEach { adSlot ->
            // add created slots lying after the playhead that are missing from the remaining slots
            if (positionRelativeToVideoLength < adSlot.position.value as Double && !remainingAdSlots.any { (it.position as SxSequencerRelativePosition).value == adSlot.position.value as Double }) {
                toBePlayedAdSlots.add(adSlot)
            }
        }
        return toBePlayedAdSlots
    }

    /**
     * Registers this fragment as the player listener, so onPlayerStateChanged and onPlayerError
     * receive its events. The data source factory built here is needed by prepareVideoPlayback, so
     * this must run first.
     */
    protected open fun initVideoPlayer() : PlayerView {
        val playerView = playerView
            ?: throw IllegalStateException("Can not initialize video player when playerView is null")
        val bandwidthMeter = DefaultBandwidthMeter()
        this.bandwidthMeter = bandwidthMeter
        exoPlayer = ExoPlayerFactory.newSimpleInstance(playerView.context).also { it?.addListener(this) }
        playerView.player = exoPlayer
        playerView.useController = false

        //create dataSourceFactory
        dataSourceFactory = DefaultDataSourceFactory(
            playerView.context,
            Util.getUserAgent(playerView.context, "somePublishersUserAgent"),
            bandwidthMeter
        )

        return playerView
    }

    /**
     * inits a video for playback in exoplayer.
     * @param videoUri the uri of the video to be played
     * @param disableSeeking if set to true, seeking in the video will be disabled
     */
    protected open fun prepareVideoPlayback(
        videoUri: String,
        disableSeeking: Boolean,
        initPosition: Long? = null,
        initWindowIndex: Int? = null
    ) : PlayerView {
        val playerView = playerView
            ?: throw IllegalStateException("Can not prepare video playback when playerView is null")
        Log.i("videoUri=$videoUri; disableSeeking=$disableSeeking; initPosition=$initPosition; initWindowIndex=$initWindowIndex")

        //disable controls or these get shown automatically
        ///TODO: enable and disable controls according to seekBar requirements
        playerView.useController = false

        //setup videoSource
        val videoSource = ExtractorMediaSource.Factory(dataSourceFactory)
            .createMediaSource(Uri.parse(videoUri))

        // The position is reset only when no resume position is given; the player state is always
        // reset.
        exoPlayer?.prepare(videoSource, (initPosition == null), true)
        // When resuming, playback is paused once the new media is prepared (before, the player
        // would report the ended ad as ENDED) so content does not start before the seek lands.
        // Playback is switched back on after the seek.
        if (initPosition != null) {
            exoPlayer?.playWhenReady = false
        }
        // Seeks within the saved window when one is known, otherwise within the current window.
        if (initPosition != null) {
            if(initWindowIndex != null) {
                exoPlayer?.seekTo(initWindowIndex, initPosition)
            } else {
                exoPlayer?.seekTo(initPosition)
            }
        }

        // Playback is always requested here, for both ads and resumed content.
        exoPlayer?.playWhenReady = true

        //enabledisable controlls
        ///TODO: enable and disable controls according to seekBar requirements
        playerView.useController = !disableSeeking

        return playerView
    }

    /**
     * Mute means volume exactly 0. Without a player the getter returns false and the setter does
     * nothing.
     */
    override var mute: Boolean
        get() = exoPlayer?.volume == 0f
        set(value) {
            exoPlayer?.volume = if (value) {
                0f
            } else {
                1f
            }
        }

    /**
     * Playback parameters play no part in sequencing, so this event is ignored.
     */
    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
    }

    override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
    }

    override fun onLoadingChanged(isLoading: Boolean) {
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
    }

    /**
     * The error is both shown to the user and passed to the sequencer.
     */
    override fun onPlayerError(error: ExoPlaybackException) {
        Toast.makeText(context, error.message ?: "Playback error without message", Toast.LENGTH_LONG).show()
        sequencer.reportPlaybackException(error)
    }

    override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {
    }
}
