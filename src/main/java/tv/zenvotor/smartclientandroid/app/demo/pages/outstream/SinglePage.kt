/*
 * Outstream demo page with a single SxAdView and a PlaybackInfo panel built from that view's di.
 * The ad is loaded in onViewCreated. The view is resumed after super.onResume and paused before
 * super.onPause. In onDestroyView, the panel removal is queued before the view is released. The ad
 * view is looked up by id at each step.
 */
package tv.zenvotor.smartclientandroid.app.demo.pages.outstream

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import tv.zenvotor.smartclientandroid.app.demo.R
import tv.zenvotor.smartclientandroid.app.demo.pages.PlaybackInfo
import tv.zenvotor.smartclientandroid.lib.SxAdView
import tv.zenvotor.smartclientandroid.lib.dto.SxAdSlot

class SinglePage : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_single_page, container, false)!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<SxAdView>(R.id.advertisement).loadAd(
            SxAdSlot(
                adTag = getString(R.string.ad_tag0),
            )
        )

        activity?.setTitle(getString(R.string.single_page_title))

        // replace swaps out any fragment already held in the playbackInfoFragment container.
        childFragmentManager
            .beginTransaction()
            .replace(
                R.id.playbackInfoFragment,
                PlaybackInfo.newInstance(requireView().findViewById<SxAdView>(R.id.advertisement).di)
            )
            .commit()
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<SxAdView>(R.id.advertisement).onResume()
    }

    override fun onPause() {
        requireView().findViewById<SxAdView>(R.id.advertisement).onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        // findFragmentById returns null when no panel is attached, and the removal is then
        // skipped.
        val fragment = childFragmentManager.findFragmentById(R.id.playbackInfoFragment)
        if (null != fragment) {
            // commitAllowingStateLoss avoids the IllegalStateException that commit() throws once
            // the fragment manager has saved its state, which can already have happened by the
            // time the view is destroyed.
            childFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
        }
        // Released after the panel removal is queued and before super.onDestroyView.
        requireView().findViewById<SxAdView>(R.id.advertisement).release()
        super.onDestroyView()
    }
}
