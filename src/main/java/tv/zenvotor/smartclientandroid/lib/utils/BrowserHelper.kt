package tv.zenvotor.smartclientandroid.lib.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

class BrowserHelper(private val context: Context) {
    /**
     * Opens the url in the browser the system chooses.
     */
    fun openUrl(url: String) {
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
