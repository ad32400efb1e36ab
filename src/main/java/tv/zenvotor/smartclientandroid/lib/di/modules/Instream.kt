/*
 * Builds the Koin module for instream ad playback from host-supplied parameters. It rejects
 * parameters that lack both a player wrapper and a player delegate. It then exposes the parameters
 * and a shared player wrapper as singletons, and creates the ad container, sequencer, delegate and
 * state machine on first lookup.
 */
package tv.zenvotor.smartclientandroid.lib.di.modules

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import org.koin.core.KoinApplication
import org.koin.core.module.Module
import org.koin.dsl.module
import tv.zenvotor.smartclientandroid.lib.SxSequencer
import tv.zenvotor.smartclientandroid.lib.di.IKoinDi
import tv.zenvotor.smartclientandroid.lib.dto.SxAdUseCase
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration
import tv.zenvotor.smartclientandroid.lib.dto.SxSequencerAdSlot
import tv.zenvotor.smartclientandroid.lib.instream.InstreamPlayerDelegate
import tv.zenvotor.smartclientandroid.lib.instream.InstreamStateMachine
import tv.zenvotor.smartclientandroid.lib.instream.SequencerVideoPlayerWrapper
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.SxAdSlotDelegate
import tv.zenvotor.smartclientandroid.lib.video_player.SxInstreamVideoPlayerWrapper
import tv.zenvotor.smartclientandroid.lib.video_player.SxVideoPlayerWrapper

fun KoinApplication.instreamModule(params: InstreamParams): Module = module {
    // The check runs while the module is being built, so invalid parameters fail before anything
    // is resolved.
    if (params.playerDelegate == null && params.playerWrapper == null) {
        throw IllegalArgumentException("One of playerWrapper or playerDelegate has to be defined.")
    }

    single<SxAdUseCase> { SxAdUseCase.INSTREAM }
    single<InstreamParams> { params }
    single<SxConfiguration> { params.config }
    single<List<SxSequencerAdSlot>> { params.adSlots }

    single<SxInstreamVideoPlayerWrapper> {
        // A host-supplied wrapper takes precedence; otherwise the delegate is wrapped, and the
        // check above ensures it is non-null here.
        params.playerWrapper ?: SequencerVideoPlayerWrapper(params.playerDelegate!!, di = get<IKoinDi>())
    }

    // The facade and the click-through handler work on the same player instance.
    single<SxVideoPlayerWrapper> { get<SxInstreamVideoPlayerWrapper>() }

    single<View> { params.surface }
    // The context comes from the surface view, and the ad container is created with it.
    single<Context> { params.surface.context }

    // The ad container is added as a child of the overlay supplied by the host.
    single<ConstraintLayout> {
        val overlay: ViewGroup = params.overlay
        val context: Context = get()

        // The first lookup attaches the container to the overlay, and later lookups return that
        // same view.
        ConstraintLayout(context).also {
            overlay.addView(
                it
            )
        }
    }

    // Any request for a ViewGroup gets the ad container, not the host overlay.
    single<ViewGroup> { get<ConstraintLayout>() }

    single<SxSequencer> {
        SxSequencer(get<IKoinDi>())
    }

    single<InstreamPlayerDelegate> {
        InstreamPlayerDelegate(get<IKoinDi>())
    }

    // The facade, the overlay and the click-through handler need the same delegate.
    single<SxAdSlotDelegate> { get<InstreamPlayerDelegate>() }

    // Building this module also registers these modules on the same application.
    this@instreamModule.modules(coreModule(), observerModule(), observerInstreamModule())

    single<InstreamStateMachine> {
        InstreamStateMachine(get<IKoinDi>())
    }
}
