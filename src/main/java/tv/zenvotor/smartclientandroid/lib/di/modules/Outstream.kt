/*
 * Builds the outstream use-case module. It registers the params, the configuration, the ad view
 * and its context, a player view, the overlay layout, a player wrapper and the outstream state
 * machine. As an extension of the KoinApplication, it loads coreModule and observerModule into
 * that application while its own lambda runs. Those modules are therefore in place before create
 * adds the module returned here. Singles are built lazily, so the load order does not decide the
 * build order.
 */
package tv.zenvotor.smartclientandroid.lib.di.modules

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.exoplayer2.ui.PlayerView
import org.koin.core.KoinApplication
import org.koin.core.module.Module
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.bind
import org.koin.dsl.module
import tv.zenvotor.smartclientandroid.lib.di.IKoinDi
import tv.zenvotor.smartclientandroid.lib.dto.SxAdUseCase
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration
import tv.zenvotor.smartclientandroid.lib.outstream.VisibilityObserverState
import tv.zenvotor.smartclientandroid.lib.outstream.statemachine.OutstreamStateMachine
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.SxAdSlotDelegate
import tv.zenvotor.smartclientandroid.lib.video_player.ExoHolder
import tv.zenvotor.smartclientandroid.lib.video_player.ExoWrapper
import tv.zenvotor.smartclientandroid.lib.video_player.IExoVideoLoader
import tv.zenvotor.smartclientandroid.lib.video_player.SxVideoPlayerWrapper
import tv.zenvotor.smartclientandroid.lib.video_player.createDefaultPlayer

/**
 * The outstream counterpart of instreamModule: the ad view plays the ad in a player view of its
 * own. Like instreamModule, it loads the shared modules while it is built.
 */
fun KoinApplication.outstreamModule(params: OutstreamParams): Module = module {
    // Always OUTSTREAM, whatever params.config.useCase holds.
    single<SxAdUseCase> { SxAdUseCase.OUTSTREAM }
    single<OutstreamParams> { params }
    single<SxConfiguration> { params.config }
    // The ad view, which may still be in its own constructor, serves as the View and supplies the
    // Context.
    single<View> { params.adView }
    single<Context> { params.adView.context }

    single { PlayerView(get<Context>()) }
    // The layout is made from the definition scope and its parameters.
    single<ConstraintLayout> { VideoPlayerModuleLayoutFactory(this, it) }
    single<SxVideoPlayerWrapper> {
        // The wrapper and its loader share one holder, so both act on the same player.
        val holder = ExoHolder(get(), createDefaultPlayer(get()))
        ExoWrapper(holder, IExoVideoLoader.ExoVideoLoader(holder))
    }

    // Receives the IKoinDi that create registered, which is this instance. The same object also
    // answers lookups of SxAdSlotDelegate.
    single { OutstreamStateMachine(get<IKoinDi>()) } bind SxAdSlotDelegate::class
    single(TypeQualifier(VisibilityObserverState::class), definition = VisibilityStateObsDefinition)

    // Runs during module building, before the surrounding module is returned.
    this@outstreamModule.modules(coreModule(), observerModule())
}
