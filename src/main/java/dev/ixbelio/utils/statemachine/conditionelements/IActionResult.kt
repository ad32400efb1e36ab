package dev.ixbelio.utils.statemachine.conditionelements

/**
 * What an execAndSet block may return: a state alone, or a state with its data (IComboElement).
 */
sealed interface IActionResult

/**
 * Marker of a state. A state nested in another state (a nested object) is one of its sub-states.
 */
interface IState : IActionResult

/**
 * Marker of an event.
 */
interface IEvent
