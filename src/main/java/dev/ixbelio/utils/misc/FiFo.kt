package dev.ixbelio.utils.misc

/**
 * Keeps at most capacity elements; putting one more drops the oldest. Iterates oldest first over a snapshot.
 */
class FiFo<T>(private val capacity: Int) : Iterable<T> {

    private val elements = ArrayDeque<T>()

    fun put(element: T) = synchronized(elements) {
        elements.addLast(element)
        while (elements.size > capacity) elements.removeFirst()
    }

    fun isEmpty(): Boolean = synchronized(elements) { elements.isEmpty() }

    override fun iterator(): Iterator<T> = synchronized(elements) { elements.toList() }.iterator()
}
