/*
 * Holds a value that callers set and observe. Each set runs under a lock: the veto may reject it,
 * an equal value may be skipped, and otherwise the old value is put into a 16-entry history and a
 * scope snapshot is built. After the lock is released, onChanged runs, then every observer, all
 * with that snapshot.
 */
package dev.ixbelio.utils.observable

import dev.ixbelio.utils.delegates.IOnChangedScope2
import dev.ixbelio.utils.misc.FiFo
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.reflect.KProperty

open class Observable2<P, T>(private val params: ObservableParams2<P, T>) : IObservable2<P, T> {

    constructor(initial: T, onChanged: (IOnChangedScope2<P, T>.(T) -> Unit)? = null) :
            this(ObservableParams2(initial, onChanged = onChanged))

    private class Scope<P, T>(
        override val value: T,
        override val previousValue: T?,
        override val previousValues: List<T?>
    ) : IOnChangedScope2<P, T>

    /**
     * The values replaced by accepted sets, oldest first; after more than 16 sets the oldest are
     * dropped.
     */
    private val history = FiFo<T?>(HISTORY_SIZE)

    private val observers = CopyOnWriteArrayList<IOnChangedScope2<P, T>.(T) -> Unit>()

    @Volatile
    private var current: T = params.initial

    /**
     * The new value is stored first; then onChanged and the observers (in subscription order) are called.
     */
    override var value: T
        get() = current
        set(newValue) {
            val scope = synchronized(this) {
                val old = current
                if (params.veto?.invoke(Scope(newValue, old, history.toList()), newValue) == true) return
                // With the default params, setting 5 while the value is 5 returns here, with
                // nothing stored or notified.
                if (params.notifyOnChangedValueOnly && newValue == old) return
                current = newValue
                history.put(old)
                // toList copies the history, so later sets do not change the list this scope's
                // callbacks see.
                Scope<P, T>(newValue, old, history.toList())
            }
            params.onChanged?.invoke(scope, newValue)
            // The observers are a copy-on-write list, so an observer that subscribes or
            // unsubscribes during this loop does not disturb it.
            observers.forEach { it(scope, newValue) }
        }

    override fun observe(observer: IOnChangedScope2<P, T>.(T) -> Unit): () -> Unit {
        observers += observer
        // remove drops the first equal entry, so a lambda subscribed twice needs two calls to
        // unsubscribe.
        return { observers.remove(observer) }
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = value

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        this.value = value
    }

    private companion object {
        const val HISTORY_SIZE = 16
    }
}
