/*
 * Checks that OnChanged2 stores the new value before its callback runs, that the callback sees
 * previousValue, and that an unchanged value triggers no callback.
 */
package dev.ixbelio.utils.delegates

import org.junit.Assert.assertEquals
import org.junit.Test

class OnChanged2Test {

    private val changes = ArrayList<String>()

    private var property: Int by OnChanged2(0) { changes += "$it ${property} $previousValue" }

    @Test
    fun `the delegate stores the value, then calls back on each change only`() {
        property = 1
        property = 1
        property = 2
        assertEquals(listOf("1 1 0", "2 2 1"), changes)
    }
}
