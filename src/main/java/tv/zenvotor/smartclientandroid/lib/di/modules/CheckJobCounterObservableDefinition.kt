package tv.zenvotor.smartclientandroid.lib.di.modules

import dev.ixbelio.utils.observable.IObservable2

import org.koin.core.definition.Definition

import tv.zenvotor.smartclientandroid.lib.SxSequencer

/**
 * @see SxSequencer.checkJobCounterObservable
 */
internal val CheckJobCounterObservableDefinition: Definition<IObservable2<Any?, Int>> = {
    get<SxSequencer>().checkJobCounterObservable
}
