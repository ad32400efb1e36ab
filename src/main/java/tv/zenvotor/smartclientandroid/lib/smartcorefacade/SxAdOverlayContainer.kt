/*
 * Builds and drives the on-screen controls laid over an ad: a ConstraintLayout holding an optional
 * title, mute and unmute buttons, and skip and repeat buttons, with the injected progress bar
 * placed along the bottom. All collaborators come lazily from Koin through the IKoinDi delegate.
 * The constructor creates the views in setupViews, then positions them and sets their starting
 * state in setupLayout. Visibility setters post their view changes to mainScope, and button clicks
 * go to onToggleMute or to adSlotDelegate's skip and replay. The mute buttons follow muteToggle's
 * observable until release unsubscribes it.
 */
package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import dev.ixbelio.utils.coroutines.builder.launchEx
import dev.ixbelio.utils.coroutines.scope.MainCoroutineScope

import kotlin.math.max

import org.koin.core.inject

import tv.zenvotor.smartclientandroid.lib.di.IKoinDi
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration
import tv.zenvotor.smartclientandroid.lib.dto.SxOnEndBehaviour
import tv.zenvotor.smartclientandroid.lib.dto.isInstream
import tv.zenvotor.smartclientandroid.lib.outstream.statemachine.OutstreamStateMachine
import tv.zenvotor.smartclientandroid.lib.utils.IDebugSettings
import tv.zenvotor.smartclientandroid.lib.utils.asUnit
import tv.zenvotor.smartclientandroid.lib.utils.dpToPx
import tv.zenvotor.smartclientandroid.lib.utils.ifN
import tv.zenvotor.smartclientandroid.lib.utils.isVisible
import tv.zenvotor.smartclientandroid.lib.utils.nullIfBlank
import tv.zenvotor.smartclientandroid.lib.utils.screenHeight
import tv.zenvotor.smartclientandroid.lib.utils.screenWidth
import tv.zenvotor.smartclientandroid.lib.utils.setGone
import tv.zenvotor.smartclientandroid.lib.utils.setVisible
import tv.zenvotor.smartclientandroid.lib.utils.toGone
import tv.zenvotor.smartclientandroid.lib.utils.toInvisible

/**
 * Delegates IKoinDi to the given instance, so every by inject() below resolves from that container
 * and is created lazily on first access.
 */
internal class SxAdOverlayContainer(
    koinDi: IKoinDi,
) : IKoinDi by koinDi {

    private val context: Context by inject()

    private val config: SxConfiguration by inject()

    internal val mainScope: MainCoroutineScope by inject()

    private val muteToggle: IMuteToggle by inject()

    /**
     * Registered while the object is constructed. The value is the unsubscribe function that
     * release calls, and each emitted mute state is applied only when the config enables the
     * toggle button.
     */
    private val muteUnObserve = muteToggle.muteObservable.observe { muted ->
        if (config.showMuteToggleButton)
            configureMuteState(muted)
    }

    internal val facade: SmartCoreFacade by inject()

    internal val adSlotDelegate: SxAdSlotDelegate by inject()

    private val clickThroughHandler: IClickThroughHandler by inject()

    internal val outstreamStateMachine: OutstreamStateMachine by inject()

    /**
     * Injected rather than created in setupViews; setupLayout constrains, sizes and hides it only
     * when showPlaybackProgress is set.
     */
    val progressBar: ProgressBar by inject()

    /**
     * Assigned once in init from create, and starts gone until isVisible is set to true.
     */
    val root: ConstraintLayout

    /**
     * This and each view field below stays null when setupViews does not create that view.
     */
    var title: TextView? = null
        private set

    var skipButton: Button? = null
        private set

    var muteButton: ImageView? = null
        private set

    var unMuteButton: ImageView? = null
        private set

    var repeatButton: ImageView? = null
        private set

    /**
     * Reads false when the progress bar has no controller, and a write is dropped in that case.
     */
    var progressVisible: Boolean
        get() = progressBar.controller?.progressVisible == true
        set(value) {
            progressBar.controller?.progressVisible = value
        }

    /**
     * The getter reads the view directly, while the setter only queues the change on mainScope, so
     * a read right after a write may still see the old state. Hiding the overlay also turns the
     * progress indicator off.
     */
    var isVisible: Boolean
        get() = root.isVisible()
        set(value) {
            mainScope.launchEx {
                root.setGone(!value)
                if (!value) progressVisible = false
            }.asUnit()
        }

    /**
     * Enabled state follows visibility, and the click listener checks this getter again before
     * skipping.
     */
    var skipVisible: Boolean
        get() = skipButton.isVisible()
        set(value) {
            mainScope.launchEx {
                skipButton?.isEnabled = value
                skipButton?.setVisible(value)
            }.asUnit()
        }

    /**
     * Showing the repeat button hides both mute buttons. Hiding it hands back through
     * hideMuteButton to configureMuteState with muteToggle's current value.
     */
    var repeatButtonVisible: Boolean
        get() = repeatButton.isVisible()
        set(value) {
            mainScope.launchEx {
                repeatButton.setVisible(value)
                hideMuteButton = value
            }.asUnit()
        }

    /**
     * The setter carries the behaviour: true hides both buttons, and false restores whichever one
     * matches the current mute state.
     */
    private var hideMuteButton: Boolean
        get() = muteButtonVisible || unMuteButtonVisible
        set(value) {
            if (value) {
                muteButtonVisible = false
                unMuteButtonVisible = false
            } else {
                configureMuteState(muteToggle.mute)
            }
        }

    /**
     * This setter and the next disable the button together with hiding it, so a hidden toggle
     * ignores clicks.
     */
    private var muteButtonVisible: Boolean
        get() = muteButton.isVisible()
        set(value) {
            mainScope.launchEx {
                muteButton.setVisible(value)
                muteButton?.isEnabled = value
            }.asUnit()
        }

    private var unMuteButtonVisible: Boolean
        get() = unMuteButton.isVisible()
        set(value) {
            mainScope.launchEx {
                unMuteButton.setVisible(value)
                unMuteButton?.isEnabled = value
            }.asUnit()
        }


    /**
     * Property initializers and this block run in source order, so the view fields declared above
     * are already set to null when create fills them. Moving those declarations below init would
     * reset them to null afterwards.
     */
    init {
        root = create(context = context, config = config)

        // resolves the click-through handler on the main scope for instream ads
        if (config.isInstream()) mainScope.launchEx {
            // Injection is lazy, so the empty let only forces the handler to be created.
            clickThroughHandler.let {}
        }
    }

    /**
     * Uses the value returned by toggleMute as the new muted state, so the visible button flips on
     * each click.
     */
    internal fun onToggleMute() = configureMuteState(muteToggle.toggleMute())

    /**
     * Stops the progress controller and unsubscribes from mute changes; the views stay in root.
     */
    fun release() {
        progressBar.controller?.release()
        muteUnObserve()
    }

    /**
     * With showMuteToggleButton set, exactly one button is shown: muted true hides the mute button
     * and shows the unmute button, and false does the reverse. Without that flag nothing changes.
     * Returns the job launched on mainScope.
     */
    private fun configureMuteState(muted: Boolean) = mainScope.launchEx {
        if (config.showMuteToggleButton) {
            muteButtonVisible = !muted
            unMuteButtonVisible = muted
        }
        Unit
    }

    private fun create(
        context: Context,
        config: SxConfiguration,
    ): ConstraintLayout {
        // Taken from Koin's root scope rather than through this container's inject.
        val layout = getKoin()._scopeRegistry.rootScope.get<ConstraintLayout>()
        layout.toGone()

        // Must run before setupLayout, because the ConstraintSet refers to the ids the views
        // receive here.
        setupViews(layout, context, config)
        setupLayout(layout, config)
        return layout
    }

    private fun setupViews(
        layout: ConstraintLayout,
        context: Context,
        config: SxConfiguration
    ) {
        // Every view gets a generated id because ConstraintSet addresses views only by id.
        layout.id = View.generateViewId()

        // Styling comes from the theme wrapper, since no attribute set is passed; each button
        // below is built the same way.
        title = TextView(
            ContextThemeWrapper(context, config.titleStyle),
            null,
            0
        ).apply {
            id = View.generateViewId()

            // Text comes only from the debug settings' adTitle after nullIfBlank; the ifN block
            // hides the title.
            IDebugSettings.debugSettings?.adTitle?.nullIfBlank()?.also { text = it }.ifN {
                toGone()
            }

            isClickable = false
        }.also {
            layout.addView(it)
        }

        // Both buttons are created only when both icon styles are nonzero. With either one
        // missing, neither button exists and configureMuteState has no views to change.
        if (config.muteIconStyle != 0 && config.unmuteIconStyle != 0) {
            muteButton = ImageButton(
                ContextThemeWrapper(context, config.muteIconStyle),
                null,
                0
            ).apply {
                id = View.generateViewId()

                // Both buttons share one handler, so which one is visible changes only what the
                // user sees.
                setOnClickListener {
                    onToggleMute()
                }
            }.also { layout.addView(it) }

            unMuteButton = ImageButton(
                ContextThemeWrapper(context, config.unmuteIconStyle),
                null,
                0
            ).apply {
                id = View.generateViewId()

                setOnClickListener {
                    onToggleMute()
                }
            }.also { layout.addView(it) }
        }

        // A skipButtonText of 0 means no button is created, even when skipping is allowed.
        if (config.allowAdSkipping && config.skipButtonText != 0) {
            skipButton = Button(
                ContextThemeWrapper(context, config.skipButtonStyle),
                null,
                0
            ).apply {
                id = View.generateViewId()

                toGone()

                setText(config.skipButtonText)

                setOnClickListener {
                    // Acts only while skipVisible reads true; the skip itself runs on mainScope.
                    if (skipVisible) mainScope.launchEx {
                        adSlotDelegate.skip()
                    }
                    Unit
                }
            }.also {
                layout.addView(it)
            }
        }

        // Only the REPEAT_BUTTON end behaviour gets this button, and its click replays only while
        // repeatButtonVisible reads true.
        if (config.onEndBehaviour == SxOnEndBehaviour.REPEAT_BUTTON) {
            repeatButton = ImageButton(
                ContextThemeWrapper(context, config.repeatButtonStyle),
                null,
                0
            ).apply {
                id = View.generateViewId()

                toGone()

                setOnClickListener {
                    if (repeatButtonVisible) mainScope.launchEx {
                        adSlotDelegate.replay()
                    }
                    Unit
                }
            }.also {
                layout.addView(it)
            }
        }
    }

    private fun setupLayout(
        layout: ConstraintLayout,
        config: SxConfiguration
    ) {
        layout.apply {
            // MATCH_PARENT in both directions, so the overlay covers its FrameLayout parent.
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )

            // One ConstraintSet collects every rule and is applied once at the end; views that
            // were not created are skipped by the null-safe lets.
            val cs = ConstraintSet()

            title?.let {
                cs.constrainWidth(
                    it.id,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                cs.constrainHeight(
                    it.id,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                cs.connect(
                    it.id,
                    ConstraintSet.TOP,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.TOP
                )
                cs.connect(
                    it.id,
                    ConstraintSet.START,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.START
                )
            }

            // The mute and unmute buttons share the bottom-end corner, and configureMuteState
            // shows them by turns.
            muteButton?.let {
                cs.constrainWidth(
                    it.id,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                cs.constrainHeight(
                    it.id,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                cs.connect(
                    it.id,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM
                )
                cs.connect(
                    it.id,
                    ConstraintSet.END,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.END
                )
            }

            unMuteButton?.let {
                cs.constrainWidth(
                    it.id,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                cs.constrainHeight(
                    it.id,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                cs.connect(
                    it.id,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM
                )
                cs.connect(
                    it.id,
                    ConstraintSet.END,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.END
                )
            }

            skipButton?.let {
                cs.constrainWidth(
                    it.id,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                cs.constrainHeight(
                    it.id,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                cs.connect(
                    it.id,
                    ConstraintSet.END,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.END
                )
                // The bottom margin below takes effect only through the connection to the mute
                // button's top.
                cs.setMargin(
                    it.id,
                    ConstraintSet.END,
                    dpToPx(this@SxAdOverlayContainer.context, 25f).toInt()
                )
                cs.setMargin(
                    it.id,
                    ConstraintSet.BOTTOM,
                    dpToPx(this@SxAdOverlayContainer.context, 10f).toInt()
                )

                // Stacks the skip button above the spot shared by the mute and unmute buttons.
                muteButton?.let { muteButton ->
                    cs.connect(
                        it.id,
                        ConstraintSet.BOTTOM,
                        muteButton.id,
                        ConstraintSet.TOP
                    )
                }
            }

            if (config.showPlaybackProgress)
                progressBar.apply {
                    cs.constrainWidth(
                        id,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                    cs.constrainHeight(
                        id,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    )
                    cs.connect(
                        id,
                        ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.BOTTOM
                    )
                    // max is the larger screen side in whatever units screenWidth and screenHeight
                    // return. For 1080 by 1920 it is 1920 in either orientation.
                    max = max(
                        this@SxAdOverlayContainer.context.screenWidth(),
                        this@SxAdOverlayContainer.context.screenHeight()
                    )
                    setVisible(false)
                }

            // Has no connections and is sized to fill the overlay. It is added after the other
            // created views, so it is drawn over them while shown.
            repeatButton?.let {
                cs.constrainWidth(
                    it.id,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
                cs.constrainHeight(
                    it.id,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            }

            cs.applyTo(layout)
            skipVisible = false
            // Setting this false also runs hideMuteButton = false, which applies muteToggle's
            // current mute state to the buttons.
            repeatButtonVisible = false

            // With the toggle disabled, both buttons are hidden here. Neither configureMuteState
            // nor the mute observer shows them again, since both check showMuteToggleButton.
            if (!config.showMuteToggleButton) {
                muteButton.toInvisible()
                unMuteButton.toInvisible()
            }

            // The starting state comes from config.initialMuted, not from muteToggle.
            configureMuteState(config.initialMuted)
        }
    }
}
