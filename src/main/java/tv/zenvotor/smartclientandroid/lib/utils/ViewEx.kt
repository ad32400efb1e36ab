/*
 * Null-safe visibility helpers that do nothing on a null view; setGone and setVisible turn a
 * Boolean into VISIBLE or GONE, never INVISIBLE.
 */
package tv.zenvotor.smartclientandroid.lib.utils

import android.view.View

fun View?.toGone() {
    this?.visibility = View.GONE
}

fun View?.toVisible() {
    this?.visibility = View.VISIBLE
}

fun View?.toInvisible() {
    this?.visibility = View.INVISIBLE
}

fun View?.setGone(gone: Boolean) {
    if (gone) toGone() else toVisible()
}

fun View?.setVisible(visible: Boolean) {
    if (visible) toVisible() else toGone()
}

/**
 * False for a missing view.
 */
fun View?.isVisible(): Boolean = this?.visibility == View.VISIBLE
