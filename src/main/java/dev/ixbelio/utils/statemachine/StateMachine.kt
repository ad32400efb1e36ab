package dev.ixbelio.utils.statemachine

import dev.ixbelio.utils.statemachine.conditionelements.ComboElement
import dev.ixbelio.utils.statemachine.conditionelements.IComboElement
import dev.ixbelio.utils.statemachine.conditionelements.IState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Runs the body once for each event, one event at a time in the order they were fired, in the given
 * scope. After a pass that changed the state, the body runs again without an event, so that entries
 * with only a state condition act on entering that state.
 */
class StateMachine(
    scope: CoroutineScope,
    initial: IState,
    private val body: suspend MachineDsl.() -> Unit,
) {
    var state: IComboElement = ComboElement(initial)
        internal set

    private val events = Channel<IComboElement>(Channel.UNLIMITED)

    init {
        scope.launch {
            for (event in events) process(event)
        }
    }

    /**
     * Queues the event and returns at once; callable from any thread.
     */
    fun fireAndForget(event: IComboElement) {
        events.trySend(event)
    }

    private suspend fun process(event: IComboElement) {
        var next: IComboElement? = event
        do {
            val found = state
            MachineDsl(this, next, found).body()
            next = null
        } while (state != found)
    }
}
