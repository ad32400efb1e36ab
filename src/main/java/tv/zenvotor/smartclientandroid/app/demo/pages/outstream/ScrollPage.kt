/*
 * Outstream demo page with two SxAdView instances in one layout, each with its own PlaybackInfo
 * debug panel. onViewCreated loads one ad slot into each view and puts the panels in place.
 * onResume, onPause and onDestroyView then pass the lifecycle on to both views, which are looked
 * up by id each time instead of being kept in fields. Resume is passed on after super; pause and
 * release happen before super.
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

class ScrollPage : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_scroll_page, container, false)!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.setTitle(getString(R.string.scroll_page_title))

        // Each ad view gets a slot with only its ad tag set, and the two views use different tags.
        view.findViewById<SxAdView>(R.id.advertisement1).loadAd(
            SxAdSlot(
                adTag = getString(R.string.ad_tag0),
            )
        )

        view.findViewById<SxAdView>(R.id.advertisement2).loadAd(
            SxAdSlot(
                adTag = getString(R.string.ad_tag_5sec),
            )
        )

        // Creates one PlaybackInfo per ad view, each built from that view's di. replace swaps out
        // any fragment already held in a panel container.
        childFragmentManager.beginTransaction()
            .replace(
                R.id.debugPanel0,
                PlaybackInfo.newInstance(requireView().findViewById<SxAdView>(R.id.advertisement1).di)
            )
            .replace(
                R.id.debugPanel1,
                PlaybackInfo.newInstance(requireView().findViewById<SxAdView>(R.id.advertisement2).di)
            )
            .commit()
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<SxAdView>(R.id.advertisement1).onResume()
        requireView().findViewById<SxAdView>(R.id.advertisement2).onResume()
    }

    override fun onPause() {
        requireView().findViewById<SxAdView>(R.id.advertisement1).onPause()
        requireView().findViewById<SxAdView>(R.id.advertisement2).onPause()
        super.onPause()
    }

    /**
     * Both ad views are released before super.onDestroyView, each time the view is destroyed, not
     * only when the fragment is removed.
     */
    override fun onDestroyView() {
        requireView().findViewById<SxAdView>(R.id.advertisement1).release()
        requireView().findViewById<SxAdView>(R.id.advertisement2).release()
        super.onDestroyView()
    }
}
