package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import android.widget.ProgressBar

/**
 * The controller that drives this progress bar, kept as the bar's tag; null until one is set.
 */
var ProgressBar.controller: ProgressBarController?
    get() = tag as? ProgressBarController
    set(value) {
        tag = value
    }
