package tv.zenvotor.smartclientandroid.lib.outstream

/**
 * INACTIVE while observation is not requested; otherwise VISIBLE or INVISIBLE as the view shows.
 */
enum class VisibilityObserverState {
    INACTIVE,
    VISIBLE,
    INVISIBLE,
}
