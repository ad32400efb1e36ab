/*
 * Registers the controller as a content observer on the system settings URI, including descendant
 * URIs, through the application context.
 */
package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import android.content.Context
import android.provider.Settings

internal class MediaVolumeObserverRegistration(
    private val context: Context,
    private val controller: MediaVolumeController
) {
    fun run() {
        context.applicationContext.contentResolver.registerContentObserver(
            Settings.System.CONTENT_URI, true, controller
        )
    }
}
