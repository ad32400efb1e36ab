/*
 * Registers the observables that consumers look up by qualifier. observerModule takes some from
 * definition objects, keyed by a TypeQualifier of the payload class or by a name. It forwards
 * others from the player wrapper and from the two interval executors. observerInstreamModule adds
 * the instream state machine's state and event observables and a check-job counter. Koin keys on
 * the class without type arguments, so only the qualifier tells these IObservable2 singles apart,
 * and each qualifier may occur once.
 */
package tv.zenvotor.smartclientandroid.lib.di.modules

import dev.ixbelio.utils.observable.IObservable2
import org.koin.core.module.Module
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.qualifier.named
import org.koin.dsl.module
import tv.zenvotor.smartclientandroid.lib.dto.SxEventType
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfo
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfoEventType
import tv.zenvotor.smartclientandroid.lib.dto.core.SxPublicAd
import tv.zenvotor.smartclientandroid.lib.dto.core.SxPublicAdSlot
import tv.zenvotor.smartclientandroid.lib.dto.sequencer.InstreamEvent
import tv.zenvotor.smartclientandroid.lib.dto.sequencer.InstreamState
import tv.zenvotor.smartclientandroid.lib.instream.InstreamStateMachine
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.EventRequester
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.TimeUpdateDispatcher
import tv.zenvotor.smartclientandroid.lib.video_player.SxVideoPlayerEvent
import tv.zenvotor.smartclientandroid.lib.video_player.SxVideoPlayerWrapper

/**
 * The observables of the player, the core and the interval executors, looked up by qualifier.
 * Each is typed IObservable2, the type every lookup asks for.
 */
fun observerModule(): Module = module {
    // The TypeQualifier names the payload class, while the registered type comes from the
    // definition's result.
    single(TypeQualifier(SxAdInfoEventType::class), definition = AdInfoEventTypeObserverDefinition)
    single(TypeQualifier(SxAdInfo::class), definition = AdInfoObserverDefinition)
    single(TypeQualifier(SxPublicAd::class), definition = PublicAdObserverDefinition)
    single(TypeQualifier(SxPublicAdSlot::class), definition = PublicAdSlotObserverDefinition)
    single(TypeQualifier(SxEventType::class), definition = EventTypeObservableDefinition)
    // The "FromCore" and "ToCore" names run in opposite directions and are separate entries from
    // the plain "position" and "duration" below.
    single(named("positionFromCore"), definition = PositionCoreObserverDefinition)
    single(named("durationFromCore"), definition = DurationCoreObserverDefinition)
    single(named("positionToCore"), definition = MediaPositionObservableDefinition)
    single(named("durationToCore"), definition = MediaDurationObservableDefinition)
    single(named("volumeToCore"), definition = VolumeToCoreObservableDefinition)
    single(named("muteToCore"), definition = MuteToCoreObservableDefinition)

    // Forwards the wrapper's own observable, so the first lookup also builds the wrapper single
    // that the use-case module defines.
    single<IObservable2<Any, Long>>(named("position")) { get<SxVideoPlayerWrapper>().positionObservable }
    single<IObservable2<Any, Long>>(named("duration")) { get<SxVideoPlayerWrapper>().durationObservable }
    // The type argument is given explicitly, but Koin drops it, so only the SxVideoPlayerEvent
    // qualifier identifies this entry.
    single<IObservable2<Any, SxVideoPlayerEvent>>(TypeQualifier(SxVideoPlayerEvent::class)) {
        get<SxVideoPlayerWrapper>().eventsObservable
    }
    // These counters belong to the TimeUpdateDispatcher and EventRequester singles from
    // coreModule.
    single<IObservable2<Any, Int>>(named("TimeUpdateCounter")) { get<TimeUpdateDispatcher>().counterObservable }
    single<IObservable2<Any, Int>>(named("EventRequesterCounter")) { get<EventRequester>().counterObservable }
}

/**
 * The outstream module does not load this module.
 */
fun observerInstreamModule(): Module = module {
    single(named("CheckJobCounter"), definition = CheckJobCounterObservableDefinition)
    // The first type argument here is Any?, unlike the Any of the observables above.
    single<IObservable2<Any?, InstreamState>>(TypeQualifier(InstreamState::class)) {
        get<InstreamStateMachine>().stateObservable
    }
    single<IObservable2<Any?, InstreamEvent?>>(TypeQualifier(InstreamEvent::class)) {
        get<InstreamStateMachine>().eventObservable
    }
}
