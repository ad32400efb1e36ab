/*
 * Reacts to changes of a boolean active flag: on true it makes the handler's overlay container
 * forward clicks to the handler's onUserClick, and on false it detaches the handler's click
 * receiver view from that container.
 */
package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import android.view.View

import dev.ixbelio.utils.delegates.IOnChangedScope2
import dev.ixbelio.utils.log.Log

internal class ClickThroughActiveCallback(
    private val handler: ClickThroughHandler
) : (IOnChangedScope2<out Any, Boolean>, Boolean) -> Unit {
    override fun invoke(onChangedScope: IOnChangedScope2<out Any, Boolean>, active: Boolean) {
        Log.i("active=$active")
        if (active) {
            handler.overlayContainer?.apply {
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        this@ClickThroughActiveCallback.handler.onUserClick()
                    }
                })
            }

        } else {
            // Skipped when no click receiver view is set.
            handler.clickReceiverView?.let { handler.overlayContainer.removeView(it) }

        }
    }
}
