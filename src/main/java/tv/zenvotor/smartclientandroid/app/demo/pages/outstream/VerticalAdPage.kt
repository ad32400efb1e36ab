/*
 * Shows a vertical ad using an SxAdView declared in the layout rather than created in code. No
 * field holds the view: each lifecycle callback looks it up again by R.id.advertisement and
 * forwards load, resume, pause or release to it.
 */
package tv.zenvotor.smartclientandroid.app.demo.pages.outstream

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import tv.zenvotor.smartclientandroid.app.demo.R
import tv.zenvotor.smartclientandroid.lib.SxAdView
import tv.zenvotor.smartclientandroid.lib.dto.SxAdSlot

class VerticalAdPage : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_vertical_ad_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.title = getString(R.string.vertical_page_title)
        // The generic lookup assumes the layout's advertisement view is an SxAdView.
        requireView().findViewById<SxAdView>(R.id.advertisement).loadAd(SxAdSlot(getString(R.string.ad_tag_vertical)))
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
        // Released before super.onDestroyView, while requireView still returns the fragment's
        // view.
        requireView().findViewById<SxAdView>(R.id.advertisement).release()
        super.onDestroyView()
    }
}
