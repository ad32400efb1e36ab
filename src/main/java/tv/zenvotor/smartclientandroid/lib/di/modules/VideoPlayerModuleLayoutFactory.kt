/*
 * Builds a ConstraintLayout on demand from a Koin scope and attaches it inside the ad overlay
 * frame of the scope's PlayerView, so views added to it draw over the video.
 */
package tv.zenvotor.smartclientandroid.lib.di.modules

import android.content.Context
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.exoplayer2.ui.PlayerView

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

import tv.zenvotor.smartclientandroid.lib.R

internal object VideoPlayerModuleLayoutFactory {
    operator fun invoke(scope: Scope, parameters: DefinitionParameters): ConstraintLayout {
        val overlayFrame = scope.get<PlayerView>().findViewById<FrameLayout>(R.id.exo_ad_overlay)
        val layout = ConstraintLayout(scope.get(Context::class))
        // Each call adds one more layout to the same frame. The returned layout already has a
        // parent, so Android rejects adding it to another one.
        overlayFrame.addView(layout)
        return layout
    }
}
