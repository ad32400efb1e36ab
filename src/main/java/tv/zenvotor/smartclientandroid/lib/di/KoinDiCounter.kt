package tv.zenvotor.smartclientandroid.lib.di

import dev.ixbelio.utils.observable.Observable2

/**
 * Counts the [KoinDi] instances that are not closed.
 */
object KoinDiCounter {

    private val countObservable = Observable2<Any, Int>(0)

    var count: Int by countObservable
        internal set

    /**
     * Calls [listener] on each change of the count; the result removes it again.
     */
    fun update(listener: () -> Unit): () -> Unit = countObservable.observe { listener() }
}
