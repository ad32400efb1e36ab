package tv.zenvotor.smartclientandroid.lib.di.modules

import dev.ixbelio.utils.observable.IObservable2

import org.koin.core.definition.Definition

import tv.zenvotor.smartclientandroid.lib.SxSequencer

/**
 * @see SxSequencer.checkJobCounterObservable
 */
@Suppress("USELESS_CAST")
internal val CheckJobCounterObservableDefinition: Definition<IObservable2<Any?, Int>> = {
    get<SxSequencer>().checkJobCounterObservable as IObservable2<Any?, Int>
}
