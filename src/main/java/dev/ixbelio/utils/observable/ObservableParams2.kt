package dev.ixbelio.utils.observable

import dev.ixbelio.utils.delegates.IOnChangedScope2

/**
 * notifyOnChangedValueOnly: a value equal (==) to the current one is ignored; otherwise every assignment notifies.
 * veto: returns true to reject the new value (nothing is stored or notified).
 */
class ObservableParams2<P, T>(
    val initial: T,
    val notifyOnChangedValueOnly: Boolean = true,
    val veto: (IOnChangedScope2<P, T>.(T) -> Boolean)? = null,
    val onChanged: (IOnChangedScope2<P, T>.(T) -> Unit)? = null
)
