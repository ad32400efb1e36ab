package tv.zenvotor.smartclientandroid.app.demo.utils

import android.content.Context
import android.view.View

/**
 * Reads a whole asset as text, or returns null when it can't be read.
 */
fun Context.readAsset(fileName: String): String? =
    runCatching { assets.open(fileName).bufferedReader().use { it.readText() } }.getOrNull()

fun View.toGone() {
    visibility = View.GONE
}
