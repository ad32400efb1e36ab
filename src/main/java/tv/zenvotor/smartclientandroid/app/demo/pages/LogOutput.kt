/*
 * Shows cached log messages in a scrolling list, with a spinner that sets the log level filter.
 * Choosing a level writes it to LogCache and reloads the formatted messages into the adapter. The
 * adapter also registers a LogCache listener that pushes each new list, reversed, into the view.
 * Both updates run as coroutines on the main thread under one job, which onDestroyView cancels
 * before it clears LogCache.listener. Each row renders its message as HTML.
 */
package tv.zenvotor.smartclientandroid.app.demo.pages

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dev.ixbelio.utils.log.LogLevel
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tv.zenvotor.smartclientandroid.app.demo.R
import tv.zenvotor.smartclientandroid.lib.utils.Log
import tv.zenvotor.smartclientandroid.lib.utils.LogCache

class LogOutput : Fragment(), CoroutineScope {

    /**
     * Parent of every coroutine launched by the fragment and its adapter, so one cancel stops all
     * pending list updates.
     */
    private val job = Job()

    /**
     * Main dispatcher, because the launched blocks touch the adapter and its views.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_log_output, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.logOutput).layoutManager =
            LinearLayoutManager(context)
        val adapter = LogOutputAdapter()
        requireView().findViewById<RecyclerView>(R.id.logOutput).adapter = adapter

        // One entry per LogLevel in declaration order, drawn with the row layout's message text
        // view, so a position equals that level's ordinal.
        requireView().findViewById<Spinner>(R.id.spinner).adapter = ArrayAdapter(
            view.context,
            R.layout.view_log_output_row,
            R.id.message,
            LogLevel.values().map { it.toString() }
        )
        // Shows the current filter: an ordinal of 2 selects the third entry.
        requireView().findViewById<Spinner>(R.id.spinner).setSelection(LogCache.logLevel.ordinal)
        requireView().findViewById<Spinner>(R.id.spinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                // Applies the chosen log level and reloads the filtered messages.
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    launch {
                        // Inverse of the ordinal mapping: position 2 picks the third LogLevel.
                        LogCache.logLevel = LogLevel.values()[position]
                        adapter.messages = LogCache.getMessagesFormatted()
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) = Unit
            }
    }

    override fun onDestroyView() {
        // Cancels pending updates so none reach a destroyed view.
        job.cancel()
        // Clears LogCache.listener, which holds the callback added by the adapter.
        LogCache.listener.clear()
        super.onDestroyView()
    }

    private class LogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(msg: String) {
            // The two-argument fromHtml with a mode flag needs API 24, and older devices use the
            // deprecated one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                itemView.findViewById<TextView>(R.id.message).text =
                    Html.fromHtml(msg, Html.FROM_HTML_MODE_COMPACT)
            } else {
                @Suppress("DEPRECATION")
                itemView.findViewById<TextView>(R.id.message).text = Html.fromHtml(msg)
            }
        }

        companion object {
            fun create(parent: ViewGroup): LogViewHolder {
                val inflater = LayoutInflater.from(parent.context)
                val view = inflater.inflate(R.layout.view_log_output_row, parent, false)
                return LogViewHolder(
                    view
                )
            }
        }
    }

    /**
     * Inner class, so its launch calls run in the fragment's scope and stop when the job is
     * cancelled.
     */
    private inner class LogOutputAdapter :
        RecyclerView.Adapter<LogViewHolder>() {

        init {
            LogCache.listener.add { list ->
                launch {
                    // The list from the listener is reversed before it is shown.
                    messages = list.reversed()
                }
            }
        }

        /**
         * Starts with the cache's formatted messages when the adapter is built.
         */
        var messages: List<String> = LogCache.getMessagesFormatted()
            set(value) {
                field = value
                // Redraws every row, since no per-item change is computed.
                notifyDataSetChanged()
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogViewHolder =
            LogViewHolder.create(parent)

        override fun onBindViewHolder(holder: LogViewHolder, position: Int) {
            holder.bind(messages[position])
        }

        override fun getItemCount() = messages.size
    }
}
