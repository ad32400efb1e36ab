package dev.ixbelio.utils.android

/**
 * Supplies the name of the SharedPreferences file used by SharedPreferenceDelegate.
 */
interface IKeyProvider {
    val key: String
}
