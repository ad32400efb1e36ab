/*
 * Embeds an SxAdView built in code into the advertisement container and shows playback details for
 * it in a child fragment. onViewCreated sets everything up, the later lifecycle callbacks forward
 * to that same ad view, and teardown removes the child fragment before releasing the ad view.
 */
package tv.zenvotor.smartclientandroid.app.demo.pages.outstream

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.Fragment

import tv.zenvotor.smartclientandroid.app.demo.R
import tv.zenvotor.smartclientandroid.app.demo.pages.PlaybackInfo
import tv.zenvotor.smartclientandroid.lib.SxAdView
import tv.zenvotor.smartclientandroid.lib.dto.SxAdSlot

class SinglePageWithConfig : Fragment() {
    /**
     * Assigned in onViewCreated; the resume, pause and destroy callbacks read it, so reaching them
     * before setup would throw UninitializedPropertyAccessException.
     */
    private lateinit var adView: SxAdView

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_single_page_with_config, container, false)!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adView = SxAdView(view.context)
        val adViewContainer = requireView().findViewById<FrameLayout>(R.id.advertisement)
        adViewContainer.addView(adView)
        adView.loadAd(SxAdSlot(getString(R.string.ad_tag0)))
        activity?.title = getString(R.string.single_page_with_config_title)
        // Runs after adView is created because PlaybackInfo is given adView.di.
        childFragmentManager.beginTransaction().replace(R.id.playbackInfoFragment, PlaybackInfo.newInstance(adView.di)).commit()
    }

    override fun onResume() {
        super.onResume()
        adView.onResume()
    }

    override fun onPause() {
        adView.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        childFragmentManager.findFragmentById(R.id.playbackInfoFragment)?.also {
            // Allowing state loss keeps teardown from throwing when the fragment's state has
            // already been saved.
            childFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
        }
        adView.release()
        super.onDestroyView()
    }
}
