/*
 * Deprecated vertical in-stream demo page that puts the vertical video, ad slots, title and a
 * full-size vertical layout on top of HorizontalInstreamPageDeprecated. createAdSlots builds its
 * three slots through createAdSlot, and getConfiguration edits the parent's configuration rather
 * than replacing it. Its slot, video and configuration overrides match VerticalInstreamPage; only
 * the title string differs.
 */
package tv.zenvotor.smartclientandroid.app.demo.pages.instream

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import tv.zenvotor.smartclientandroid.app.demo.R
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration
import tv.zenvotor.smartclientandroid.lib.dto.SxLayoutConfiguration
import tv.zenvotor.smartclientandroid.lib.dto.SxSequencerAdSlot
import tv.zenvotor.smartclientandroid.lib.dto.sequencer.SxSequencerRelativePosition

/**
 * Vertical counterpart of the deprecated horizontal page. It overrides createAdSlots instead of
 * getAdSlots.
 */
@Deprecated("Can be removed when SxInstreamPlayerDelegate is removed from the lib.")
class VerticalInstreamPageDeprecated : HorizontalInstreamPageDeprecated() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set after super.onViewCreated, so it replaces any title the parent's onViewCreated set.
        activity?.setTitle(getString(R.string.vertical_instream_page_deprecated_title))
    }

    /**
     * Slots differ only by relative position. The tag and the opener, closer and bumper URLs are
     * shared, and nothing can be skipped.
     */
    override fun createAdSlot(position: Double): SxSequencerAdSlot {
        return SxSequencerAdSlot(
            getString(R.string.ad_tag_vertical),
            SxSequencerRelativePosition(position),
            getString(R.string.default_opener_url),
            openerSkippable = false,
            getString(R.string.default_closer_url),
            closerSkippable = false,
            getString(R.string.default_bumper_url),
            bumperSkippable = false,
        )
    }

    override fun getConfiguration(): SxConfiguration {
        // Only layoutConfiguration changes; the parent's other settings are kept.
        return super.getConfiguration().apply {
            layoutConfiguration = SxLayoutConfiguration(
                width = FrameLayout.LayoutParams.MATCH_PARENT,
                height = FrameLayout.LayoutParams.MATCH_PARENT,
                orientation = SxLayoutConfiguration.SxOrientation.VERTICAL,
            )
        }
    }

    /**
     * Relative positions 0.0, 0.5 and 1.0, each built by createAdSlot above.
     */
    override fun createAdSlots(): List<SxSequencerAdSlot> {
        return listOf(
            createAdSlot(0.0),
            createAdSlot(0.5),
            createAdSlot(1.0)
        )
    }

    /**
     * Same vertical video resource as VerticalInstreamPage.
     */
    override fun getContentVideo(): String {
        return getString(R.string.demo_video_vertical)
    }
}
