package dev.ixbelio.utils.statemachine.conditionelements

/**
 * An event or a state together with its data.
 */
interface IComboElement : IActionResult {
    val element: Any
    val data: Any?
}

data class ComboElement(override val element: Any, override val data: Any? = null) : IComboElement

/**
 * The event without data.
 */
fun IEvent.getCombo(): IComboElement = ComboElement(this)
