package tv.zenvotor.smartclientandroid.lib.utils

import dev.ixbelio.utils.time.duration.IDurationEx
import kotlinx.coroutines.CoroutineScope

/**
 * An [AbsIntervalExecutor] that runs the given callback.
 */
class IntervalExecutor(
    interval: IDurationEx,
    scope: CoroutineScope,
    loop: Boolean,
    override val callback: suspend () -> Unit
) : AbsIntervalExecutor(interval, scope, loop)
