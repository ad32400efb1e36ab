package dev.ixbelio.utils.observable

import dev.ixbelio.utils.delegates.IOnChangedScope2
import kotlin.reflect.KProperty

interface IObservable2<out P, T> {
    var value: T

    /**
     * Calls observer after each accepted change, in the thread that sets the value. Returns the function that
     * unsubscribes it.
     */
    fun observe(observer: IOnChangedScope2<P, T>.(T) -> Unit): () -> Unit

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T)
}
