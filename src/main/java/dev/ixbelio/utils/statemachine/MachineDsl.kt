package dev.ixbelio.utils.statemachine

import dev.ixbelio.utils.UtilsSettings
import dev.ixbelio.utils.statemachine.conditionelements.ComboElement
import dev.ixbelio.utils.statemachine.conditionelements.IActionResult
import dev.ixbelio.utils.statemachine.conditionelements.IComboElement
import dev.ixbelio.utils.statemachine.conditionelements.IEvent
import dev.ixbelio.utils.statemachine.conditionelements.IState
import kotlinx.coroutines.CancellationException

/**
 * One pass of the machine's body: every entry is matched against the event (null in the pass that
 * follows a change of state) and the state the event found, which no entry changes during the pass.
 */
class MachineDsl internal constructor(
    private val machine: StateMachine,
    private val event: IComboElement?,
    val state: IComboElement?,
) {
    private val scope = object : Matcher.IMatchScope {
        @Suppress("UNCHECKED_CAST")
        override fun <T> eventData() = event?.data as T

        @Suppress("UNCHECKED_CAST")
        override fun <T> stateData() = state?.data as T
    }

    /**
     * Queues the event; it runs after this pass.
     */
    fun fireAndForget(event: IComboElement) = machine.fireAndForget(event)

    fun times(state: IState, data: Any?): IComboElement = ComboElement(state, data)

    operator fun IEvent.unaryPlus() = Matcher(this)

    operator fun IState.unaryPlus() = Matcher(null, null, listOf(ComboElement(this)))

    @JvmName("stateTimes")
    operator fun IState.times(data: Any) = times(this, data)

    /**
     * Runs the action when the condition matches. The state stays as it is.
     */
    suspend fun exec(matcher: Matcher, action: suspend Matcher.IMatchScope.() -> Unit) {
        if (matcher.matches(event, state)) runAction(action)
    }

    /**
     * Runs the action when the condition matches and sets the state it returns; null keeps the state.
     */
    suspend fun execAndSet(matcher: Matcher, action: suspend Matcher.IMatchScope.() -> IActionResult?) {
        if (!matcher.matches(event, state)) return
        when (val result = runAction(action)) {
            null -> {}
            is IState -> machine.state = ComboElement(result)
            is IComboElement -> machine.state = result
        }
    }

    /**
     * An exception ends the action like a null result; it is printed when PRINT_EXCEPTIONS is on.
     */
    private suspend fun <R> runAction(action: suspend Matcher.IMatchScope.() -> R): R? = try {
        scope.action()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        if (UtilsSettings.PRINT_EXCEPTIONS) e.printStackTrace()
        null
    }
}
