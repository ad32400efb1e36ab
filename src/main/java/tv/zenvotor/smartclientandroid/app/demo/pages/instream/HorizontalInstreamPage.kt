/*
 * Plays a content video with ads at set points, through an SxSequencer that drives an
 * InstreamExoWrapper. onViewCreated wraps the inflated playerView and builds the sequencer from
 * that wrapper, the ad slots and the configuration. It then hands the sequencer to a child
 * PlaybackInfo fragment and starts playback. onResume and onPause switch playWhenReady on and off,
 * and onDestroyView releases the sequencer, so each new view gets a fresh pair. Subclasses can
 * override the open getters to change the video, the slots, slot building or the configuration.
 */
package tv.zenvotor.smartclientandroid.app.demo.pages.instream

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import dev.ixbelio.utils.coroutines.scope.MainCoroutineScope

import kotlinx.android.synthetic.main.fragment_instream_page.*
import kotlinx.coroutines.launch

import tv.zenvotor.smartclientandroid.app.demo.R
import tv.zenvotor.smartclientandroid.app.demo.pages.PlaybackInfo
import tv.zenvotor.smartclientandroid.lib.SxSequencer
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration
import tv.zenvotor.smartclientandroid.lib.dto.SxLayoutConfiguration
import tv.zenvotor.smartclientandroid.lib.dto.SxSequencerAdSlot
import tv.zenvotor.smartclientandroid.lib.dto.sequencer.SxSequencerRelativePosition
import tv.zenvotor.smartclientandroid.lib.utils.IDebugSettings
import tv.zenvotor.smartclientandroid.lib.video_player.InstreamExoWrapper

open class HorizontalInstreamPage : Fragment() {

    /**
     * Scope that the click-through listener launches its dialog in.
     */
    private val mainScope = MainCoroutineScope()

    /**
     * Built in onViewCreated for each new view, because playerView only exists once the layout is
     * inflated and the sequencer driving it is released with the view.
     */
    private lateinit var playerWrapper: InstreamExoWrapper

    /**
     * Built in onViewCreated right after playerWrapper, so the sequencer exists before PlaybackInfo
     * gets it and playback is turned on below.
     */
    private lateinit var sequencer: SxSequencer

    protected open fun getContentVideo(): String {
        // The debug setting wins when debugSettings and its contentVideo are both non-null.
        // Otherwise the bundled string resource is used.
        return IDebugSettings.debugSettings?.contentVideo ?: getString(R.string.bunny_mid)
    }

    protected open fun getAdSlots(): List<SxSequencerAdSlot> {
        // Four slots share one ad tag and differ only in relative position: 0.0, 0.33, 0.66 and
        // 1.0.
        return arrayOf(
            createAdSlot(0.0),
            createAdSlot(0.33),
            createAdSlot(0.66),
            createAdSlot(1.0),
        ).asList()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_instream_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.title = getString(R.string.pre_mid_post_roll_page_title)

        val contentVideo = getContentVideo()
        playerWrapper = InstreamExoWrapper(playerView, contentVideo)
        sequencer = SxSequencer(
            playerWrapper,
            getAdSlots(),
            getConfiguration()
        )

        // replace rather than add, so a recreated view swaps out any earlier PlaybackInfo instead
        // of stacking a second one.
        childFragmentManager
            .beginTransaction()
            .replace(R.id.playbackInfoFragment, PlaybackInfo.newInstance(sequencer))
            .commit()

        playerWrapper.playWhenReady = true

    }

    protected open fun createAdSlot(position: Double): SxSequencerAdSlot {
        // Opener, closer and bumper URLs each come from resources, and each is followed by a false
        // flag.
        return SxSequencerAdSlot(
            getString(R.string.ad_tag0),
            SxSequencerRelativePosition(position),
            getString(R.string.default_opener_url),
            false,
            getString(R.string.default_closer_url),
            false,
            getString(R.string.default_bumper_url),
            false
        )
    }

    protected open fun getConfiguration(): SxConfiguration {
        return SxConfiguration.INSTREAM.apply {
            // Width fills the parent, and the height is given as 0 with horizontal orientation.
            layoutConfiguration = SxLayoutConfiguration(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                SxLayoutConfiguration.SxOrientation.HORIZONTAL
            )
            // Asks the user before following a click-through; the answer is passed to the callback.
            clickThroughListener = { callback ->
                mainScope.launch {
                    // The listener returns true at once, before the user answers, and the choice
                    // reaches the sequencer later through callback. Cancelling the dialog counts
                    // as No, the same as the negative button.
                    AlertDialog.Builder(this@HorizontalInstreamPage.context)
                        .setTitle("Custom Click Through Dialog")
                        .setMessage("Do you want to proceed?")
                        .setPositiveButton("Yes") { _, _ ->
                            callback.invoke(true)
                        }
                        .setNegativeButton("No") { _, _ ->
                            callback.invoke(false)
                        }
                        .setOnCancelListener { _ ->
                            callback.invoke(false)
                        }
                        .show()
                }
                true
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // On the first show, onViewCreated has already set this flag, so setting it again changes
        // nothing.
        playerWrapper.playWhenReady = true
    }

    override fun onPause() {
        // Playback stops before super.onPause runs.
        playerWrapper.playWhenReady = false
        super.onPause()
    }

    override fun onDestroyView() {
        // Released before super.onDestroyView. The next onViewCreated builds a new wrapper and
        // sequencer for the new view.
        sequencer.release()
        super.onDestroyView()
    }

}
