/*
 * Tests Observable2 on three points. A veto blocks a write entirely. notifyOnChangedValueOnly
 * decides whether writing an equal value notifies. Observers run after the value is stored and
 * stop through the function that observe returns.
 */
package dev.ixbelio.utils.observable

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class Observable2Test {

    @Test
    fun `a veto refuses the change, so nothing is stored or notified`() {
        var veto = true
        val seen = ArrayList<Int>()
        // The veto lambda reads the local flag on every write, so flipping the flag flips the
        // outcome of the next write.
        val observable = Observable2<Any, Int>(ObservableParams2(0, veto = { veto }, onChanged = { seen += it }))
        observable.value = 1
        assertEquals(0, observable.value)
        assertTrue(seen.isEmpty())
        veto = false
        observable.value = 2
        assertEquals(2, observable.value)
        assertEquals(listOf(2), seen)
    }

    @Test
    fun `an equal value notifies only when notifyOnChangedValueOnly is false`() {
        listOf(true to 1, false to 2).forEach { (changedOnly, expected) ->
            var count = 0
            // The second argument is notifyOnChangedValueOnly. With true the repeated 1 is
            // ignored, giving one call. With false both writes notify, giving two.
            val observable = Observable2<Any, Int>(ObservableParams2(0, changedOnly) { count++ })
            observable.value = 1
            observable.value = 1
            assertEquals(expected, count)
        }
    }

    @Test
    fun `observers run after the value is stored, see the earlier values and stop after unsubscribing`() {
        val observable = Observable2<Any, String>("a")
        val seen = ArrayList<String>()
        val unsubscribe = observable.observe { seen += "$it ${observable.value} $value $previousValue $previousValues" }
        observable.value = "b"
        observable.value = "c"
        unsubscribe()
        observable.value = "d"
        // previousValues grows with each change and keeps the initial "a".
        assertEquals(listOf("b b b a [a]", "c c c b [a, b]"), seen)
    }
}
