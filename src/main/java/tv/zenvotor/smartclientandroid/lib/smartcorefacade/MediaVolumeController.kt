package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import dev.ixbelio.utils.observable.Observable2
import org.koin.core.inject
import tv.zenvotor.smartclientandroid.lib.di.IKoinDi
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration

/**
 * Keeps the volume in step with the system's music stream: changes made here set the stream, and
 * changes of the stream (e.g. by the volume keys) come back as a new volume.
 */
internal class MediaVolumeController(
    koinDi: IKoinDi
) : ContentObserver(Handler(Looper.getMainLooper())), IVolumeState, IMuteToggle, Releasable, IKoinDi by koinDi {

    private val context: Context = getKoin().get()
    internal val facade: SmartCoreFacade by inject()

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    internal val maxVolume: Int = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

    private val rawVolume: Float
        get() = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume.toFloat()

    override val volumeObservable = Observable2<Any, Float>(rawVolume) {
        MediaVolumeVolumeChange(this@MediaVolumeController, it).run()
    }
    override var volume: Float by volumeObservable

    /**
     * The volume to go back to on unmute.
     */
    internal var unMuteVolume: Float = volume.takeIf { it > 0f } ?: 1f

    override val muteObservable = Observable2<Any, Boolean>(volume == 0f) {
        MediaVolumeMuteChange(this@MediaVolumeController, it).run()
    }
    override var mute: Boolean by muteObservable

    init {
        MediaVolumeObserverRegistration(context, this).run()
        if (getKoin().get<SxConfiguration>().initialMuted) mute = true
    }

    internal fun setRawVolume(volume: Int) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0)
    }

    override fun toggleMute(): Boolean {
        mute = !mute
        return mute
    }

    /**
     * The stream's volume may have changed; a volume of 0 counts as muted.
     */
    override fun onChange(selfChange: Boolean) {
        volume = rawVolume
        mute = volume == 0f
    }

    override fun release() {
        context.applicationContext.contentResolver.unregisterContentObserver(this)
    }
}
