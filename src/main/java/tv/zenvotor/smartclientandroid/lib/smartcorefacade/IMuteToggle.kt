package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import dev.ixbelio.utils.observable.IObservable2

/**
 * What the mute button needs.
 */
internal interface IMuteToggle {
    val muteObservable: IObservable2<Any, Boolean>
    val mute: Boolean

    /**
     * Mutes when unmuted and the other way round; returns the new state.
     */
    fun toggleMute(): Boolean
}
