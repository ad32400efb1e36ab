package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import dev.ixbelio.utils.observable.IObservable2

/**
 * The volume (0 to 1) and mute state the ad plays with.
 */
internal interface IVolumeState {
    val volumeObservable: IObservable2<Any, Float>
    var volume: Float

    val muteObservable: IObservable2<Any, Boolean>
    var mute: Boolean
}
