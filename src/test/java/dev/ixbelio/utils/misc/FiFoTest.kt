/*
 * Checks that a FiFo of capacity 3, given 1 to 5, keeps only 3, 4 and 5 in insertion order.
 */
package dev.ixbelio.utils.misc

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class FiFoTest {

    @Test
    fun `putting beyond the capacity drops the oldest entry`() {
        val fifo = FiFo<Int>(3)
        assertTrue(fifo.isEmpty())
        (1..5).forEach { fifo.put(it) }
        assertEquals(listOf(3, 4, 5), fifo.toList())
    }
}
