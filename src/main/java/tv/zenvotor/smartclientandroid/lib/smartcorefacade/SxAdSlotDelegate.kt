package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import android.view.View
import dev.ixbelio.utils.coroutines.builder.launchEx
import dev.ixbelio.utils.coroutines.scope.MainCoroutineScope
import dev.ixbelio.utils.delegates.OnChanged2
import dev.ixbelio.utils.log.Log
import org.koin.core.inject
import tv.zenvotor.smartclientandroid.lib.di.IKoinDi
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration
import tv.zenvotor.smartclientandroid.lib.dto.SxEventType
import tv.zenvotor.smartclientandroid.lib.utils.asUnit
import tv.zenvotor.smartclientandroid.lib.video_player.SxVideoPlayerWrapper
import tv.zenvotor.smartclientandroid.lib.video_player.withProtocol

/**
 * Plays what SmartCore asks for in one ad slot. The instream and the outstream flow each have
 * their own subclass; the facade only talks to this base.
 */
internal abstract class SxAdSlotDelegate(
    koinDi: IKoinDi,
) : IKoinDi by koinDi, Releasable, OmidControllerWrapper by OmidController {

    open val playerWrapper: SxVideoPlayerWrapper by inject()

    val facade: SmartCoreFacade by inject()
    val config: SxConfiguration by inject()
    val mainScope: MainCoroutineScope by inject()
    val adOverlayContainer: SxAdOverlayContainer by inject()
    val mediaVolumeController: MediaVolumeController by inject()
    private val view: View by inject()

    var adInfoUnObserve: () -> Unit = {}
    var publicAdUnObserve: () -> Unit = {}

    var wasSkipped: Boolean = false

    /**
     * The latest playback error; SmartCore reads its message.
     */
    var latestError: Exception? = null

    var keepScreenOn: Boolean
        get() = view.keepScreenOn
        set(value) {
            // Posted to the main scope, as views may only be changed there.
            mainScope.launchEx { view.keepScreenOn = value }.asUnit()
        }

    var buffering: Boolean by OnChanged2(false) { omidBufferingStateChanged(it) }

    /**
     * The last event type set here other than TIME_UPDATE.
     */
    var lastNonTimeUpdateEventType: SxEventType? = null
        private set

    var eventType: SxEventType?
        get() = facade.eventType
        set(value) {
            if (value != SxEventType.TIME_UPDATE) lastNonTimeUpdateEventType = value
            facade.eventType = value
        }

    private var separatorClipUrls: List<String> = emptyList()
    private var currentClip: String? = null

    /**
     * The opener, closer and bumper of the slot being loaded.
     */
    fun setSeparatorClips(clips: List<String>) {
        separatorClipUrls = clips.map { it.withProtocol }
    }

    /**
     * Whether the clip of the last load is an opener, closer or bumper rather than the ad.
     */
    fun isCurrentSeparatorClip(): Boolean = currentClip in separatorClipUrls

    /**
     * SmartCore asks for the clip at [url].
     */
    open suspend fun load(url: String, autoPlay: Boolean, disableSeeking: Boolean) {
        Log.i("url=$url; autoPlay=$autoPlay; disableSeeking=$disableSeeking")
        currentClip = url
    }

    /**
     * A new ad tag has been loaded, so nothing of it was skipped yet.
     */
    open fun onAdTagLoaded(usesAutoPlay: Boolean) {
        wasSkipped = false
    }

    open fun onAdSlotComplete() {
        Log.i("wasSkipped=$wasSkipped")
        adOverlayContainer.skipVisible = false
    }

    abstract suspend fun seek(offset: Long)

    /**
     * The user skips the ad.
     */
    open suspend fun skip() {
        adOverlayContainer.skipVisible = false
        facade.skipCurrentAd()
    }

    /**
     * The user wants to see the ad again.
     */
    open suspend fun replay() = repeatAd()

    open fun repeatAd() {
        adOverlayContainer.repeatButtonVisible = false
        wasSkipped = false
        mainScope.launchEx { facade.startAdSlot() }.asUnit()
    }

    /**
     * Stops listening, stops and releases OMID, and releases the volume controller, the overlay and
     * the facade with its WebView.
     */
    override fun release() {
        adInfoUnObserve()
        publicAdUnObserve()
        omidRelease()
        mediaVolumeController.release()
        adOverlayContainer.release()
        facade.release()
    }
}
