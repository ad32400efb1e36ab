package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import android.util.Size
import android.view.View
import org.koin.core.inject
import tv.zenvotor.smartclientandroid.lib.di.IKoinDi

/**
 * Sizes in pixels for SmartCore; read them on the main thread.
 */
internal class SizeProvider(koinDi: IKoinDi) : IKoinDi by koinDi {

    private val view: View by inject()

    /**
     * The size of the view the ad plays in.
     */
    val playerSize: Size
        get() = Size(view.width, view.height)

    /**
     * The size of the window the ad's view is shown in.
     */
    val viewportSize: Size
        get() = view.rootView.let { Size(it.width, it.height) }
}
