/*
 * Tests the state machine DSL. execAndSet entries return the next state, and null keeps the
 * current one; exec entries only run code. Conditions join events, states and data with + and *. A
 * parent state such as S.ACTIVE matches its nested objects, a data class companion matches any
 * instance of that type, and a data instance matches by equality. Events fired from inside an
 * action are queued and matched against the state that the action leads to.
 */
package dev.ixbelio.utils.statemachine

import dev.ixbelio.utils.statemachine.conditionelements.ComboElement
import dev.ixbelio.utils.statemachine.conditionelements.IEvent
import dev.ixbelio.utils.statemachine.conditionelements.IState
import dev.ixbelio.utils.statemachine.conditionelements.getCombo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test

class StateMachineTest {

    /**
     * Objects nested in ACTIVE count as its sub-states when matching, so a condition on S.ACTIVE
     * also holds in PLAYING and PAUSED.
     */
    sealed class S : IState {
        object IDLE : S()
        object ACTIVE : S() {
            object PLAYING : S()
            object PAUSED : S()
        }
        object DONE : S()
    }

    enum class E : IEvent { START, PLAY, PAUSE, TAP, DECIDE, STOP }

    /**
     * The empty companion lets the bare name Num appear in a condition, as in E.START * Num, and
     * match any Num data.
     */
    data class Num(val n: Int) {
        companion object
    }

    /**
     * Other has the same shape as Num but is another type, so its data never matches a Num key.
     */
    data class Other(val n: Int) {
        companion object
    }

    // Unconfined: each fired event is processed before fireAndForget returns to the test.
    private fun machine(body: suspend MachineDsl.() -> Unit) =
        StateMachine(CoroutineScope(Dispatchers.Unconfined), S.IDLE, body)

    @Test
    fun transitionsWithDataAndSubStates() {
        val log = mutableListOf<String>()
        val m = machine {
            // times pairs the next state with the event's data. That data becomes the state's
            // data, which stateData reads later.
            execAndSet(+E.START * Num + S.IDLE) { times(S.ACTIVE.PLAYING, eventData<Num>()) }
            execAndSet(+E.PAUSE + S.ACTIVE) { S.ACTIVE.PAUSED }
            // Requires PAUSED to carry Num data. PAUSED is entered without data, so PLAY is
            // ignored there.
            execAndSet(+E.PLAY + (S.ACTIVE.PAUSED * Num)) { S.ACTIVE.PLAYING }
            exec(+E.TAP) { log += "tap ${stateData<Num?>()}" }
            execAndSet(+E.STOP * Num(3)) { null }
            execAndSet(+E.STOP * Num(2)) { S.DONE }
        }

        // Fired in IDLE, which is no sub-state of ACTIVE, so the PAUSE entry does not match.
        m.fireAndForget(E.PAUSE.getCombo())
        assertEquals("a parent state matches its sub-states only", ComboElement(S.IDLE), m.state)
        m.fireAndForget(ComboElement(E.START, Other(1)))
        assertEquals("a data key matches by type", ComboElement(S.IDLE), m.state)
        m.fireAndForget(ComboElement(E.START, Num(1)))
        assertEquals(ComboElement(S.ACTIVE.PLAYING, Num(1)), m.state)

        m.fireAndForget(E.TAP.getCombo())
        assertEquals(listOf("tap Num(n=1)"), log)
        assertEquals("exec keeps the state", ComboElement(S.ACTIVE.PLAYING, Num(1)), m.state)

        m.fireAndForget(E.PAUSE.getCombo())
        assertEquals(ComboElement(S.ACTIVE.PAUSED), m.state)
        m.fireAndForget(E.PLAY.getCombo())
        assertEquals("the state's data must match", ComboElement(S.ACTIVE.PAUSED), m.state)

        m.fireAndForget(ComboElement(E.STOP, Num(3)))
        assertEquals("null keeps the state", ComboElement(S.ACTIVE.PAUSED), m.state)
        m.fireAndForget(ComboElement(E.STOP, Num(1)))
        assertEquals("a data instance matches by equality", ComboElement(S.ACTIVE.PAUSED), m.state)
        m.fireAndForget(ComboElement(E.STOP, Num(2)))
        assertEquals(ComboElement(S.DONE), m.state)
    }

    @Test
    fun stateOnlyEntriesRunOnEntering() {
        val log = mutableListOf<String>()
        val m = machine {
            // Joining two states with + accepts either of them. PLAY matches in IDLE and, later in
            // this test, in PAUSED under ACTIVE.
            execAndSet(+E.PLAY + S.IDLE + S.ACTIVE) { S.ACTIVE.PLAYING }
            execAndSet(+E.PAUSE) { S.ACTIVE.PAUSED }
            exec(+E.TAP) { log += "tap" }
            exec(+S.ACTIVE.PLAYING) { log += "playing" }
            // Runs on entering any sub-state of ACTIVE, also on the move from PAUSED to PLAYING
            // inside ACTIVE, as the last assertion shows.
            exec(+S.ACTIVE) { log += "active" }
        }

        m.fireAndForget(E.PLAY.getCombo())
        assertEquals(listOf("playing", "active"), log)
        m.fireAndForget(E.TAP.getCombo())
        // PLAY while PLAYING sets the state it already has and logs nothing, so setting the
        // current state again is no entering.
        m.fireAndForget(E.PLAY.getCombo())
        assertEquals("no entry action without entering", listOf("playing", "active", "tap"), log)
        m.fireAndForget(E.PAUSE.getCombo())
        m.fireAndForget(E.PLAY.getCombo())
        assertEquals(listOf("playing", "active", "tap", "active", "playing", "active"), log)
    }

    @Test
    fun eventsAreQueuedAndMatchTheStateTheyFound() {
        val log = mutableListOf<String>()
        val m = machine {
            execAndSet(+E.TAP + S.IDLE) {
                // DECIDE is queued until this action returns. It then finds PLAYING, not IDLE, so
                // the log reads "tap" first and then "decide 7 in PLAYING".
                fireAndForget(ComboElement(E.DECIDE, Num(7)))
                log += "tap"
                S.ACTIVE.PLAYING
            }
            execAndSet(+E.TAP + S.ACTIVE.PLAYING) {
                log += "tap while playing"
                S.DONE
            }
            execAndSet(+E.DECIDE * Num + S.ACTIVE) {
                log += "decide ${eventData<Num>().n} in ${state?.element?.javaClass?.simpleName}"
                S.ACTIVE.PAUSED
            }
        }

        m.fireAndForget(E.TAP.getCombo())
        assertEquals(listOf("tap", "decide 7 in PLAYING"), log)
        assertEquals(ComboElement(S.ACTIVE.PAUSED), m.state)
    }
}
