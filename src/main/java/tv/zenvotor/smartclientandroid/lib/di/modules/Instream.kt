package tv.zenvotor.smartclientandroid.lib.di.modules

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import dev.ixbelio.utils.observable.Observable2
import org.koin.core.KoinApplication
import org.koin.core.module.Module
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module
import tv.zenvotor.smartclientandroid.lib.SxSequencer
import tv.zenvotor.smartclientandroid.lib.di.IKoinDi
import tv.zenvotor.smartclientandroid.lib.dto.SAdSlot
import tv.zenvotor.smartclientandroid.lib.dto.SAdSlotType
import tv.zenvotor.smartclientandroid.lib.dto.SxAdUseCase
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration
import tv.zenvotor.smartclientandroid.lib.dto.SxSequencerAdSlot
import tv.zenvotor.smartclientandroid.lib.dto.sequencer.SxSequencerPlaybackState
import tv.zenvotor.smartclientandroid.lib.instream.InstreamPlayerDelegate
import tv.zenvotor.smartclientandroid.lib.instream.InstreamStateMachine
import tv.zenvotor.smartclientandroid.lib.instream.SequencerVideoPlayerWrapper
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.SxAdSlotDelegate
import tv.zenvotor.smartclientandroid.lib.video_player.SxInstreamVideoPlayerWrapper
import tv.zenvotor.smartclientandroid.lib.video_player.SxVideoPlayerWrapper

fun KoinApplication.instreamModule(params: InstreamParams): Module = module {
    // Runs as soon as the module is built, so a missing player fails here rather than at first
    // injection. At least one of the two must be set.
    if (params.playerDelegate == null && params.playerWrapper == null) {
        throw IllegalArgumentException("One of playerWrapper or playerDelegate has to be defined.")
    }

    single<SxAdUseCase> { SxAdUseCase.INSTREAM }
    single<InstreamParams> { params }
    single<SxConfiguration> { params.config }
    single<List<SxSequencerAdSlot>> { params.adSlots }

    single<SAdSlot> {
        SAdSlot(
            sAdSlotId = get<SxSequencerAdSlot>().adSlotId,
            sAdSlotType = SAdSlotType.SPLICE,
            sParentElement = get(),
            sAdSpace = get<SxSequencerAdSlot>().adSpace
        )
    }

    single<SxInstreamVideoPlayerWrapper> {
        // A supplied playerWrapper wins over playerDelegate. The !! cannot throw because of the
        // check at the top.
        params.playerWrapper ?: SequencerVideoPlayerWrapper(params.playerDelegate!!, di = get<IKoinDi>())
    }

    single<SxVideoPlayerWrapper> {
        SxVideoPlayerWrapper(
            sxInstreamVideoPlayerWrapper = get<SxInstreamVideoPlayerWrapper>(),
            sxAdUseCase = get<SxAdUseCase>()
        )
    }

    single<View> { params.surface }

    // The ad container is added as a child of the overlay supplied by the host.
    single<ConstraintLayout> {
        val overlay: ViewGroup = params.overlay
        val context: Context = get()

        // Attached to the overlay the first time it is resolved. Being a single, it is added only
        // once.
        ConstraintLayout(context).also {
            overlay.addView(
                it
            )
        }
    }

    // Aliases the same ConstraintLayout, so both types resolve to the one attached container.
    single<ViewGroup> { get<ConstraintLayout>() }

    single<SxSequencer> {
        SxSequencer(
            env = get<SxInstreamVideoPlayerWrapper>().environment,
            configuration = get<SxConfiguration>(),
            sAdSlot = get<SAdSlot>(),
            playerWrapper = get<SxVideoPlayerWrapper>()
        )
    }

    single<InstreamPlayerDelegate> {
        InstreamPlayerDelegate(
            sxVideoPlayerWrapper = get<SxVideoPlayerWrapper>()
        )
    }

    single<SxAdSlotDelegate> {
        SxAdSlotDelegate(
            sxSequencer = get<SxSequencer>()
        )
    }

    // Generic types are erased, so the type qualifier keeps this observable distinct. The state
    // machine must look it up with the same qualifier.
    single<Observable2<SxSequencerPlaybackState?>>(qualifier = TypeQualifier(SxSequencerPlaybackState::class)) {
        Observable2(
            get<SxSequencer>()::sequencerPlaybackState
        )
    }

    // Loads the shared modules into the same application while this module is being built.
    this@instreamModule.modules(coreModule(), observerModule(), observerInstreamModule())

    single<InstreamStateMachine> {
        InstreamStateMachine(
            adSlotDelegate = get(),
            playerDelegate = get(),
            sxSequencerPlaybackState = get(TypeQualifier(SxSequencerPlaybackState::class)),
            di = get<IKoinDi>()
        )
    }
}
