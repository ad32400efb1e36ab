package tv.zenvotor.smartclientandroid.app.demo.pages

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import dev.ixbelio.utils.time.duration.IDurationEx
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Shows a job's latest text in the colour of its state. A job that reports again within the
 * interval keeps its state; one that stays silent longer falls back to INACTIVE. An interval of 0
 * keeps the given state until the next call.
 */
class JobStateIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    private var timeout: Job? = null

    fun configureJobState(text: String, interval: IDurationEx, scope: CoroutineScope, state: State = State.ACTIVE) {
        timeout?.cancel()
        this.text = text
        setTextColor(state.color)
        if (interval.millis > 0) {
            timeout = scope.launch {
                delay(interval.millis)
                setTextColor(State.INACTIVE.color)
            }
        }
    }

    companion object {
        enum class State(val color: Int) {
            POSITIVE(Color.rgb(0x2E, 0x7D, 0x32)),
            ACTIVE(Color.rgb(0x15, 0x65, 0xC0)),
            INACTIVE(Color.rgb(0x75, 0x75, 0x75))
        }
    }
}
