/*
 * Keeps a shared volume level and mute flag as observable values; each property reads and writes
 * through its own observable, so listeners see every change.
 */
package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import dev.ixbelio.utils.observable.Observable2

/**
 * Container class for the global volume state.
 */
internal class GlobalVolumeState(initialVolume: Float) : IVolumeState {
    override val volumeObservable: Observable2<Any, Float> = Observable2(initialVolume)
    override var volume: Float by volumeObservable

    /**
     * Computed once at construction, so an initial volume of 0f starts muted and 0.5f starts
     * unmuted.
     */
    override val muteObservable: Observable2<Any, Boolean> = Observable2(volume == 0f)
    override var mute: Boolean by muteObservable
}
