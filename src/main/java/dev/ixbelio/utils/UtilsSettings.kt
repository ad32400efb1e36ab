package dev.ixbelio.utils

object UtilsSettings {
    /**
     * When set, exceptions caught by the library's helpers (except cancellation) are printed to standard error.
     */
    var PRINT_EXCEPTIONS = true
}
