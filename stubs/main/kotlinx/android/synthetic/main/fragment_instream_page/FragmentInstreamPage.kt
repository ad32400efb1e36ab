// Stand-in for the accessor the Kotlin Android Extensions plugin (removed in Kotlin 1.8) generated
// for layout fragment_instream_page: the view with id playerView, looked up in the fragment's view.
package kotlinx.android.synthetic.main.fragment_instream_page

import androidx.fragment.app.Fragment
import com.google.android.exoplayer2.ui.PlayerView
import tv.zenvotor.smartclientandroid.app.demo.R

val Fragment.playerView: PlayerView
    get() = requireView().findViewById(R.id.playerView)
