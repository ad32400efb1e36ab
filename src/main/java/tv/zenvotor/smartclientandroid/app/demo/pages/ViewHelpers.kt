package tv.zenvotor.smartclientandroid.app.demo.pages

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Spinner
import androidx.fragment.app.Fragment

/**
 * Calls block with the position of every selected item; a missing selection is ignored.
 */
fun Spinner.onItemSelected(block: (position: Int) -> Unit) {
    onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) = block(position)

        override fun onNothingSelected(parent: AdapterView<*>?) = Unit
    }
}

/**
 * Calls block with the text after each change.
 */
fun EditText.afterTextChanged(block: (Editable?) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

        override fun afterTextChanged(s: Editable?) = block(s)
    })
}

/**
 * The display's width in pixels.
 */
fun getDisplayWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

/**
 * The display's height in pixels.
 */
fun getDisplayHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

fun getInputMethodManager(fragment: Fragment): InputMethodManager? =
    fragment.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
