package tv.zenvotor.smartclientandroid.lib.utils

import android.content.Context
import android.util.TypedValue
import java.io.IOException

fun dpToPx(context: Context, dp: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

/**
 * The screen's width in pixels.
 */
fun Context.screenWidth(): Int = resources.displayMetrics.widthPixels

/**
 * The screen's height in pixels.
 */
fun Context.screenHeight(): Int = resources.displayMetrics.heightPixels

/**
 * The asset's text, or null when it cannot be read.
 */
fun Context.readAsset(name: String): String? = try {
    assets.open(name).bufferedReader().use { it.readText() }
} catch (e: IOException) {
    null
}
