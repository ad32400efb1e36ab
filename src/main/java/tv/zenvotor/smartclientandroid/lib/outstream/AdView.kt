/*
 * Declares an outstream ad view that receives Android view lifecycle callbacks, loads and starts
 * ads, and exposes its configuration, with events and release coming from its parent interfaces.
 * The deprecated loadAd overloads have no logic of their own. Each one packs its arguments into an
 * SxAdSlot and delegates to loadAd(SxAdSlot), which implementers must provide.
 */
package tv.zenvotor.smartclientandroid.lib.outstream

import android.net.Uri
import android.view.View
import tv.zenvotor.smartclientandroid.lib.dto.SxAdSlot
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.Releasable
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.SxEventProvider

interface AdView : SxEventProvider, Releasable {
    fun onAttachedToWindow()

    fun onVisibilityChanged(changedView: View, visibility: Int)

    fun onWindowFocusChanged(hasWindowFocus: Boolean)

    fun onPause()

    fun onResume()

    fun loadAd(adSlot: SxAdSlot)

    fun startAd()

    fun getConfiguration(): SxConfiguration

    @Deprecated(
        message = "Use loadAd(SxAdSlot) instead.",
        replaceWith = ReplaceWith("loadAd(adSlot)", "tv.zenvotor.smartclientandroid.lib.outstream.AdView"),
        level = DeprecationLevel.WARNING,
    )
    /**
     * Maps ad to adTag and autoPlay to autoplay; the opener, closer and bumper strings pass
     * through unchanged, including null.
     */
    fun loadAd(
        ad: String,
        autoPlay: Boolean = true,
        opener: String? = null,
        closer: String? = null,
        bumper: String? = null,
    ) {
        loadAd(
            adSlot = SxAdSlot(
                adTag = ad,
                autoplay = autoPlay,
                opener = opener,
                closer = closer,
                bumper = bumper,
            ),
        )
    }

    @Deprecated(
        message = "Use loadAd(SxAdSlot) instead.",
        replaceWith = ReplaceWith("loadAd(adSlot)", "tv.zenvotor.smartclientandroid.lib.outstream.AdView"),
        level = DeprecationLevel.WARNING,
    )
    /**
     * Works like the String form, but each Uri becomes its toString() text. Through the safe call,
     * a null opener, closer or bumper stays null rather than becoming a string.
     */
    fun loadAd(
        ad: Uri,
        autoPlay: Boolean = true,
        opener: Uri? = null,
        closer: Uri? = null,
        bumper: Uri? = null,
    ) {
        loadAd(
            adSlot = SxAdSlot(
                adTag = ad.toString(),
                autoplay = autoPlay,
                opener = opener?.toString(),
                closer = closer?.toString(),
                bumper = bumper?.toString(),
            ),
        )
    }

    @Deprecated(
        message = "Use loadAd(SxAdSlot) instead.",
        replaceWith = ReplaceWith("loadAd(adSlot)", "tv.zenvotor.smartclientandroid.lib.outstream.AdView"),
        level = DeprecationLevel.WARNING,
    )
    /**
     * This form has no autoPlay parameter and always sets autoplay to true. Callers who need a
     * paused start must use an overload that takes autoPlay, or loadAd(SxAdSlot).
     */
    fun loadAd(
        ad: String,
        opener: String? = null,
        closer: String? = null,
        bumper: String? = null,
    ) {
        loadAd(
            adSlot = SxAdSlot(
                adTag = ad,
                autoplay = true,
                opener = opener,
                closer = closer,
                bumper = bumper,
            ),
        )
    }

    @Deprecated(
        message = "Use loadAd(SxAdSlot) instead.",
        replaceWith = ReplaceWith("loadAd(adSlot)", "tv.zenvotor.smartclientandroid.lib.outstream.AdView"),
        level = DeprecationLevel.WARNING,
    )
    /**
     * Uri variant of the form above: autoplay is fixed to true, and each non-null Uri is passed on
     * as its string text.
     */
    fun loadAd(
        ad: Uri,
        opener: Uri? = null,
        closer: Uri? = null,
        bumper: Uri? = null,
    ) {
        loadAd(
            adSlot = SxAdSlot(
                adTag = ad.toString(),
                autoplay = true,
                opener = opener?.toString(),
                closer = closer?.toString(),
                bumper = bumper?.toString(),
            ),
        )
    }
}
