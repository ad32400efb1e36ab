/*
 * Wraps the Open Measurement SDK for one native video ad session at a time. The companion's
 * omidInitialize builds a controller, which activates the SDK, turns the facade's verification
 * list into script resources, builds a session context and configuration, creates the session with
 * its AdEvents and MediaEvents, registers the ad view and the overlay controls, and starts the
 * session. Player and ad-lifecycle callbacks then enter through the companion's omid* methods,
 * which forward to the current controller, and each controller method posts its SDK call onto the
 * main coroutine scope. The session objects are nullable fields shared by these coroutines, so
 * events that arrive before init or after stopSession find null and do nothing.
 */
package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import android.content.Context
import android.view.View

import com.iab.omid.library.smartcliptv.Omid
import com.iab.omid.library.smartcliptv.adsession.AdEvents
import com.iab.omid.library.smartcliptv.adsession.AdSession
import com.iab.omid.library.smartcliptv.adsession.AdSessionConfiguration
import com.iab.omid.library.smartcliptv.adsession.AdSessionContext
import com.iab.omid.library.smartcliptv.adsession.CreativeType
import com.iab.omid.library.smartcliptv.adsession.FriendlyObstructionPurpose
import com.iab.omid.library.smartcliptv.adsession.Owner
import com.iab.omid.library.smartcliptv.adsession.Partner
import com.iab.omid.library.smartcliptv.adsession.VerificationScriptResource
import com.iab.omid.library.smartcliptv.adsession.media.MediaEvents
import com.iab.omid.library.smartcliptv.adsession.media.PlayerState

import dev.ixbelio.utils.UtilsSettings
import dev.ixbelio.utils.coroutines.builder.launchEx
import dev.ixbelio.utils.coroutines.scope.MainCoroutineScope
import dev.ixbelio.utils.log.Log

import java.net.URL
import java.util.concurrent.CancellationException

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import tv.zenvotor.smartclientandroid.lib.di.IKoinDi
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration
import tv.zenvotor.smartclientandroid.lib.dto.SxOmidConfig
import tv.zenvotor.smartclientandroid.lib.dto.SxOnEndBehaviour
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfoEventType
import tv.zenvotor.smartclientandroid.lib.utils.readAsset

/**
 * The facade and main scope are resolved from Koin once, at construction, while
 * MediaVolumeController, SxConfiguration and the overlay container are fetched when an event or
 * init step needs them.
 */
class OmidController(
    koinDi: IKoinDi
) : IKoinDi by koinDi, Releasable {

    private val facade: SmartCoreFacade = getKoin().get()
    private val mainScope: MainCoroutineScope = getKoin().get()

    /**
     * Kept only so loadOmidContent can read the asset; stopSession clears it along with the
     * session fields.
     */
    private var context: Context? = null
    private var partner: Partner? = null
    private var adSessionContext: AdSessionContext? = null

    private var adSessionConfiguration: AdSessionConfiguration? = null
    private var adSession: AdSession? = null
    private var adEvents: AdEvents? = null
    private var mediaEvents: MediaEvents? = null


    /**
     * Must finish before registerAdView, registerFriendlyObstruction and startSession, which
     * require a non-null session. A failing step throws IllegalStateException, and any fields
     * assigned before it stay set.
     */
    internal suspend fun init(
        applicationContext: Context,
        config: SxOmidConfig
    ) {
        context = applicationContext

        Omid.activate(applicationContext)
        // Stops init if activation did not take effect; context is already assigned at this point,
        // but nothing after it is.
        check(Omid.isActive()) { "omid could not be initialized" }

        partner = Partner.createPartner(
            config.partnerName,
            config.partnerSdkOrAppVersion
        ) ?: error("identify has to be called before a context can be created")

        // A null list aborts init, while an empty list is accepted and yields a context with no
        // verification scripts.
        val verifications = facade.getAdVerification()
            ?: error("verification parameters are null")

        // Each verification entry becomes one script resource, in the same order; the URL is built
        // from the nullable script url, and a null or malformed value throws from the URL
        // constructor, ending init.
        val verificationScriptResources =
            verifications.map {
                VerificationScriptResource.createVerificationScriptResourceWithParameters(
                    it.vendor,
                    URL(it.javascriptResource?.url),
                    it.verificationParameters
                )
            }

        // The script text comes from loadOmidContent and is null if context is unset.
        adSessionContext = AdSessionContext.createNativeAdSessionContext(
            partner,
            loadOmidContent(),
            verificationScriptResources,
            null,
            config.contentUri
        )

        // Impression and media events are both owned by the native side, so this controller emits
        // them itself through adEvents and mediaEvents.
        adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(
            CreativeType.VIDEO,
            config.impressionType,
            Owner.NATIVE,
            Owner.NATIVE,
            false
        )

        check(
            (adSessionConfiguration != null && adSessionContext != null),
            lazyMessage = { "Neither session context nor session configuration can be null when creating the session" }
        )

        // adEvents and mediaEvents are created from this session and stay bound to it until
        // stopSession clears them.
        adSession = AdSession.createAdSession(adSessionConfiguration, adSessionContext)
            ?: error("ad session can not be null when creating ad events")

        adEvents = AdEvents.createAdEvents(adSession)
        mediaEvents = MediaEvents.createMediaEvents(adSession)
    }

    /**
     * Returns null when context is null; init assigns context first, so on that path it is set.
     */
    private fun loadOmidContent() = context?.let {
        it.readAsset("omsdk-v1.js")
    }

    /**
     * If init has not completed, checkNotNull throws IllegalStateException.
     */
    internal fun registerAdView(view: View) {
        Log.d("registerAdView() sessionNull?${adSession == null}")

        checkNotNull(
            adSession,
            lazyMessage = { "ad session can not be null when registering the ad view" }
        ).registerAdView(view)
    }

    internal fun registerFriendlyObstruction(overlayContainer: SxAdOverlayContainer) {
        Log.d("registerFriendlyObstruction() sessionNull?${adSession == null}")

        check(
            adSession != null,
            lazyMessage = { "ad session can not be null when registering friendly observers" }
        )

        // listOfNotNull drops only null elements, and each element here is a non-null Pair, so all
        // six controls are attempted.
        listOfNotNull(
            Pair(overlayContainer.skipButton, FriendlyObstructionPurpose.CLOSE_AD),
            Pair(overlayContainer.title, FriendlyObstructionPurpose.OTHER),
            Pair(overlayContainer.muteButton, FriendlyObstructionPurpose.VIDEO_CONTROLS),
            Pair(overlayContainer.unMuteButton, FriendlyObstructionPurpose.VIDEO_CONTROLS),
            Pair(overlayContainer.progressBar, FriendlyObstructionPurpose.OTHER),
            Pair(overlayContainer.repeatButton, FriendlyObstructionPurpose.VIDEO_CONTROLS),
        ).forEach {
            // A failure on one control is caught and, when enabled, printed, so the remaining
            // controls are still registered.
            try {
                adSession?.addFriendlyObstruction(it.first, it.second, null)
            } catch (throwable: Throwable) {
                throwable.apply {
                    if (this !is CancellationException && UtilsSettings.PRINT_EXCEPTIONS) {
                        System.err.println("${javaClass.simpleName}: $message")
                        printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Runs last in the init coroutine, after the view and obstructions are registered, and reports
     * the player at NORMAL size.
     */
    internal fun startSession() {
        checkNotNull(
            adSession,
            lazyMessage = { "ad session can not be null when starting it" }
        ).start()

        mediaEvents?.playerStateChange(PlayerState.NORMAL)
    }

    /**
     * A null or unlisted event type does nothing. For example, ON_AD_FINISHED reports completion
     * and then schedules stopSession, so later events for that ad find null mediaEvents.
     */
    fun onNewEvent(eventType: SxAdInfoEventType?) {
        mainScope.launchEx {
            when (eventType) {
                SxAdInfoEventType.ON_AD_TAG_PARSED -> adEvents?.loaded()
                SxAdInfoEventType.ON_AD_IMPRESSION -> adEvents?.impressionOccurred()
                SxAdInfoEventType.ON_AD_FIRST_QUARTILE -> mediaEvents?.firstQuartile()
                SxAdInfoEventType.ON_AD_MID_POINT -> mediaEvents?.midpoint()
                SxAdInfoEventType.ON_AD_THIRD_QUARTILE -> mediaEvents?.thirdQuartile()
                SxAdInfoEventType.ON_AD_FINISHED -> {
                    mediaEvents?.complete()

                    stopSession()
                }
                SxAdInfoEventType.ON_AD_PLAYING -> mediaEvents?.resume()
                SxAdInfoEventType.ON_AD_PAUSED -> mediaEvents?.pause()
                // Goes through the companion, so it reaches whichever controller is current rather
                // than necessarily this instance.
                SxAdInfoEventType.ON_AD_SKIPPED -> omidAdSkipped()
                SxAdInfoEventType.ON_AD_VOLUME_CHANGED -> {
                    // The volume is read from MediaVolumeController when the event arrives and is
                    // forwarded through the companion.
                    omidVolumeChanged(getKoin().get<MediaVolumeController>().volume)
                }

                SxAdInfoEventType.ON_AD_SLOT_COMPLETE -> {
                    // Collapse is reported only when the configured end behaviour is COLLAPSE;
                    // other behaviours send nothing.
                    if (getKoin().get<SxConfiguration>().onEndBehaviour == SxOnEndBehaviour.COLLAPSE)
                        omidPlayerCollapsed()
                }
                else -> {}
            }
        }
    }

    fun onVolumeChanged(volume: Float) {
        mainScope.launchEx { mediaEvents?.volumeChange(volume) }
    }

    fun onAdSkipped() {
        mainScope.launchEx { mediaEvents?.skipped() }
    }

    fun onBufferingStateChanged(isBuffering: Boolean) {
        mainScope.launchEx {
            if (isBuffering)
                mediaEvents?.bufferStart()
            else
                mediaEvents?.bufferFinish()
        }
    }

    fun onPlayerCollapsed() {
        mainScope.launchEx { mediaEvents?.playerStateChange(PlayerState.COLLAPSED) }
    }

    /**
     * Finishes the session and nulls every field inside one main-scope coroutine; a repeated call
     * finds a null session and only clears the fields again.
     */
    fun stopSession() {
        mainScope.launchEx {
            adSession?.finish()
            adSession = null

            partner = null
            adSessionConfiguration = null
            adSessionContext = null
            adEvents = null
            mediaEvents = null
            context = null
        }
    }

    /**
     * Stops only when a session exists; stopSession then launches a further coroutine that does
     * the clearing.
     */
    override fun release() {
        mainScope.launchEx {
            when {
                adSession != null -> stopSession()
            }
        }
    }

    /**
     * Holds the single current controller, and the forwarders below do nothing while it is null.
     */
    companion object : OmidControllerWrapper {
        private val initMutex: Mutex = Mutex()
        private var omidController: OmidController? = null

        /**
         * initMutex serializes the configuration check and the swap of omidController between
         * concurrent callers.
         */
        override suspend fun omidInitialize(koinDi: IKoinDi) = initMutex.withLock {
            Log.d("")
            val config = koinDi.getKoin().get<SxConfiguration>()

            // A blank partner name or version skips OMID entirely and leaves any previous
            // controller in place.
            if (config.omidConfig.partnerName.isBlank()
                || config.omidConfig.partnerSdkOrAppVersion.isBlank()
            ) {
                Log.w("Will not initialize OMID because SxConfiguration.omidPartnerName and/or SxConfiguration.omidPartnerSdkOrAppVersion are not defined.")
                return@withLock
            }

            // The ad view comes from Koin, and its application context is used for SDK activation
            // and for reading the asset.
            val view = koinDi.getKoin().get<View>()
            val context = view.context
                .applicationContext

            val omid = OmidController(koinDi)
            // init is launched, not awaited, so omidController is published before the session
            // exists. Events arriving before init completes find null adEvents and mediaEvents and
            // are dropped. Init also runs outside initMutex. Once init is done, the session starts
            // with the ad view and the overlay's controls as friendly obstructions.
            omid.mainScope.launchEx {
                omid.init(context, config.omidConfig)
                omid.registerAdView(view)
                omid.registerFriendlyObstruction(koinDi.getKoin().get())
                omid.startSession()
            }

            // The previous controller is released only after the new controller's init is
            // launched, and from then on the forwarders reach only the new one.
            omidController?.release()
            omidController = omid
        }

        override fun omidBufferingStateChanged(buffering: Boolean) {
            omidController?.onBufferingStateChanged(buffering)
        }

        override fun omidVolumeChanged(volume: Float) {
            omidController?.onVolumeChanged(volume)
        }

        override fun omidAdSkipped() {
            omidController?.onAdSkipped()
        }

        override fun omidNewEvent(type: SxAdInfoEventType?) {
            omidController?.onNewEvent(type)
        }

        override fun omidPlayerCollapsed() {
            omidController?.onPlayerCollapsed()
        }

        /**
         * The reference is dropped at once, while the scheduled cleanup runs later on the main
         * scope.
         */
        override fun omidStop() {
            omidController?.stopSession()
            omidController = null
        }

        /**
         * Unlike omidStop, release does nothing to a controller whose session is already null.
         */
        override fun omidRelease() {
            omidController?.release()
            omidController = null
        }
    }
}
