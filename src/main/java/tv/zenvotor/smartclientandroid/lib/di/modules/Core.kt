/*
 * Registers the singles that the instream and outstream instances share: coroutine scopes, the
 * core facade and its event helpers, the web view parts, the overlay, volume, visibility, the
 * progress bar and the fragment manager. Every get() resolves in the same instance, so the
 * use-case module must provide the types listed in the doc comment. Each single is built on its
 * first lookup, and some builds have side effects on views: the progress bar is added to the
 * overlay layout at that point.
 */
package tv.zenvotor.smartclientandroid.lib.di.modules

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import dev.ixbelio.utils.coroutines.scope.DefaultCoroutineScope
import dev.ixbelio.utils.coroutines.scope.MainCoroutineScope
import kotlinx.coroutines.cancel
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module
import org.koin.dsl.onClose
import tv.zenvotor.smartclientandroid.lib.outstream.VisibilityObserver
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.ClickThroughHandler
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.EventDispatcher
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.EventProvider
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.EventRequester
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.IClickThroughHandler
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.IMuteToggle
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.IVolumeState
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.IWebViewHolder
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.JavaScriptProxy
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.MediaVolumeController
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.PastDurationProvider
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.ProgressBarController
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.SizeProvider
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.SmartCoreFacade
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.SmartCoreFacadeImpl
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.SmartCoreJsInterface
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.SxAdOverlayContainer
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.SxEventProvider
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.TimeUpdateDispatcher
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.WebViewController
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.WebViewHolder
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.controller
import tv.zenvotor.smartclientandroid.lib.utils.BrowserHelper
import tv.zenvotor.smartclientandroid.lib.utils.TrackerRecorder

/**
 * What both use cases share. The use-case modules supply Context, SxConfiguration, the player
 * wrapper, the overlay ConstraintLayout, View and SxAdSlotDelegate.
 */
fun coreModule(): Module = module {
    // The scopes end with the instance, and with them every job still running in them.
    single { DefaultCoroutineScope() } onClose { it?.cancel() }
    single { MainCoroutineScope() } onClose { it?.cancel() }

    // One facade object is bound to three types, so lookups of SmartCoreFacade, EventDispatcher
    // and SmartCoreJsInterface all return the same object.
    single { SmartCoreFacadeImpl(get()) } bind SmartCoreFacade::class bind EventDispatcher::class bind SmartCoreJsInterface::class
    // The same controller also answers lookups of JavaScriptProxy.
    single { WebViewController(get()) } bind JavaScriptProxy::class
    // Registered only under the interface, so a lookup by WebViewHolder itself finds nothing. The
    // same holds for the event provider and the click-through handler.
    single<IWebViewHolder> { WebViewHolder(get()) }
    single<SxEventProvider> { EventProvider(get()) }
    single { SxAdOverlayContainer(get()) }
    single<IClickThroughHandler> { ClickThroughHandler(get()) }
    single { TimeUpdateDispatcher(get()) }
    single { EventRequester(get()) }
    single { PastDurationProvider(get()) }
    // One controller serves both the volume state and the mute toggle, so both always agree.
    single { MediaVolumeController(get()) } bind IVolumeState::class bind IMuteToggle::class
    single { TrackerRecorder() }
    single { BrowserHelper(get()) }
    single { SizeProvider(get()) }
    single { VisibilityObserver(get()) }

    // A child of the overlay layout with an id of its own, so the overlay can constrain it.
    single {
        // Resolving the progress bar first builds the overlay layout that the use-case module
        // supplies.
        val layout: ConstraintLayout = get()
        // The attribute set is null, so the bar takes the platform's horizontal style as its
        // default style attribute.
        ProgressBar(get(), null, android.R.attr.progressBarStyleHorizontal).also {
            // A generated id does not collide with ids from the app's resources.
            it.id = View.generateViewId()
            // Being a single, the bar is added to the layout once per instance.
            layout.addView(it)
        }
    }
    // The overlay reaches the controller through its progress bar.
    single { ProgressBarController(get(), get()).also { it.progressBar.controller = it } }

    // Works only when the Context is a FragmentActivity, and any other context throws on the first
    // lookup.
    single<FragmentManager> { (get<Context>() as FragmentActivity).supportFragmentManager }
}
