package tv.zenvotor.smartclientandroid.lib.smartcorefacade

/**
 * Something that holds resources until it is released.
 */
interface Releasable {
    fun release()
}
