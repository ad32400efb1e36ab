/*
 * Hosts a PlaybackInfoComponent built from an IKoinDi passed through newInstance. The component is
 * created per view in onViewCreated, only when the container reports loaded, and released in
 * onDestroyView.
 */
package tv.zenvotor.smartclientandroid.app.demo.pages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import tv.zenvotor.smartclientandroid.app.demo.R
import tv.zenvotor.smartclientandroid.lib.di.IKoinDi

class PlaybackInfo : Fragment() {
    private var playbackInfoComponent: PlaybackInfoComponent? = null
    /**
     * Set only by newInstance; an instance built through the no-arg constructor keeps null and
     * never creates a component.
     */
    private var di: IKoinDi? = null

    companion object {
        fun newInstance(di: IKoinDi) = PlaybackInfo().apply {
            this.di = di
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.playback_info_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The component is only set up once the DI container has been loaded
        di?.takeUnless {
            !it.loaded
        }?.apply {
            // A fresh component is built for every new view, so the previous one must have been
            // released in onDestroyView.
            playbackInfoComponent = PlaybackInfoComponent(this)
            playbackInfoComponent?.onViewCreated(view = view)
        }
    }

    override fun onDestroyView() {
        // Null when the container was missing or not loaded, so release is then skipped.
        playbackInfoComponent?.release()
        super.onDestroyView()
    }
}
