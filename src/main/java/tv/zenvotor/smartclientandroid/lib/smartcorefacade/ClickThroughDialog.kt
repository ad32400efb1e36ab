/*
 * A click-through question built only through newInstance, which sets the title, message and
 * listener on the new fragment. onCreateDialog builds an AlertDialog with OK and Cancel. Both
 * buttons and onCancel go through decide. decide drops the listener after its first call, so later
 * calls do nothing.
 */
package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import tv.zenvotor.smartclientandroid.lib.R
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration

/**
 * Asks whether to open the ad's page. The listener gets true for OK, false for Cancel or a
 * cancelled dialog, and is called once.
 */
internal class ClickThroughDialog : DialogFragment() {

    private var title: String = ""
    private var message: String = ""
    /**
     * The listener is set by newInstance and cleared by decide.
     */
    private var listener: ((Boolean) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> decide(true) }
            .setNegativeButton(android.R.string.cancel) { _, _ -> decide(false) }
            .create()

    /**
     * Back or a tap outside cancels the dialog, and that counts as a refusal.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        decide(false)
    }

    /**
     * The listener is cleared after it runs, so a click followed by a cancel still reports only
     * one answer.
     */
    private fun decide(accepted: Boolean) {
        listener?.invoke(accepted)
        listener = null
    }

    /**
     * The fixed TAG gives the fragment the same tag on every show.
     */
    fun show(fragmentManager: FragmentManager) = show(fragmentManager, TAG)

    companion object {
        private const val TAG = "ClickThroughDialog"

        // config is accepted but not used; both texts come from the library's string resources.
        fun newInstance(
            context: Context,
            @Suppress("UNUSED_PARAMETER") config: SxConfiguration,
            listener: (Boolean) -> Unit
        ) = ClickThroughDialog().apply {
            title = context.getString(R.string.sx_click_through_dialog_title)
            message = context.getString(R.string.sx_click_through_dialog_message)
            this.listener = listener
        }
    }
}
