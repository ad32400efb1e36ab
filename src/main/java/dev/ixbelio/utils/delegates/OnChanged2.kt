package dev.ixbelio.utils.delegates

import dev.ixbelio.utils.observable.Observable2
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property delegate that stores each new value and then calls onChanged, only when the value differs (==) from
 * the current one.
 */
class OnChanged2<P, T>(initial: T, onChanged: IOnChangedScope2<P, T>.(T) -> Unit) : ReadWriteProperty<P, T> {

    private val observable = Observable2(initial, onChanged)

    override fun getValue(thisRef: P, property: KProperty<*>): T = observable.value

    override fun setValue(thisRef: P, property: KProperty<*>, value: T) {
        observable.value = value
    }
}
