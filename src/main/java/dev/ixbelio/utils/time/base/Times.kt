/*
 * Scales a duration by an integer factor; for example, 2.seconds times 3 gives 6000 ms.
 */
package dev.ixbelio.utils.time.base

import dev.ixbelio.utils.time.duration.DurationEx
import dev.ixbelio.utils.time.duration.IDurationEx

operator fun IDurationEx.times(factor: Int): IDurationEx = DurationEx(millis * factor)
