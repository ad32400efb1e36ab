package dev.ixbelio.utils.statemachine

import dev.ixbelio.utils.statemachine.conditionelements.ComboElement
import dev.ixbelio.utils.statemachine.conditionelements.IComboElement
import dev.ixbelio.utils.statemachine.conditionelements.IEvent
import dev.ixbelio.utils.statemachine.conditionelements.IState
import java.lang.reflect.Modifier

/**
 * The condition of an entry: an event (null for an entry action) with an optional data condition,
 * and the states the machine may be in, each with an optional data condition. No listed state means
 * any state.
 */
class Matcher internal constructor(
    private val event: IEvent?,
    private val eventData: Any? = null,
    private val states: List<IComboElement> = emptyList(),
) {
    operator fun times(data: Any) = Matcher(event, data, states)

    operator fun plus(state: IState) = plus(ComboElement(state))

    operator fun plus(state: IComboElement) = Matcher(event, eventData, states + state)

    /**
     * An entry with an event matches only that event; one without matches only the pass that
     * follows a change of state.
     */
    internal fun matches(event: IComboElement?, state: IComboElement?): Boolean {
        val eventMatches = if (this.event == null) {
            event == null
        } else {
            event != null && event.element == this.event && dataMatches(eventData, event.data)
        }
        return eventMatches && (states.isEmpty() || state != null && states.any {
            isSameOrNested(state.element, it.element) && dataMatches(it.data, state.data)
        })
    }

    interface IMatchScope {
        /** The event's data, cast unchecked: a wrong type throws where the result is used. */
        fun <T> eventData(): T

        /** The data of the state the event found, cast unchecked like eventData. */
        fun <T> stateData(): T
    }

    private companion object {
        fun isSameOrNested(state: Any, parent: Any) = state == parent ||
                generateSequence(state.javaClass.enclosingClass) { it.enclosingClass }.any { it == parent.javaClass }

        /**
         * No condition matches any data. A companion object stands for its class and matches any
         * instance of it; any other condition matches equal data only.
         */
        fun dataMatches(condition: Any?, data: Any?) = condition == null || condition == data ||
                condition.javaClass.enclosingClass?.let { owner ->
                    owner.isInstance(data) && owner.declaredFields.any {
                        Modifier.isStatic(it.modifiers) && it.type == condition.javaClass
                    }
                } == true
    }
}
