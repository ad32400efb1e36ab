/*
 * Builds a ConstraintSet for one view from width, height and aspect settings and applies it to the
 * nearest ConstraintLayout above that view. The public method finds that layout; the private one
 * fills a fresh set, lets the optional custom callback adjust it, then applies it.
 */
package tv.zenvotor.smartclientandroid.lib.dto

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

data class SxLayoutConfiguration(
    val width: Int = ConstraintLayout.LayoutParams.MATCH_PARENT,
    val height: Int = ConstraintSet.MATCH_CONSTRAINT,
    val orientation: SxOrientation = SxOrientation.HORIZONTAL,
    val dimensionRatio: String? = null,
    val custom: ((ConstraintSet, Int) -> Unit)? = null
) {
    fun applyLayoutConfigurationToPlayerView(playerView: View) {
        // Walk up at most 10 ancestors looking for the enclosing ConstraintLayout
        var parent = playerView.parent
        var parentCnt = 0
        while (parent !is ConstraintLayout && parentCnt < 10) {
            parent = parent?.parent
            parentCnt += 1
        }
        if (parent is ConstraintLayout) {
            applyLayoutConfigurationToConstraintLayout(parent, playerView.id)
        } else {
            // Reached when no ConstraintLayout appears within the ten steps, including when the
            // parent chain ends in null first.
            throw UnsupportedOperationException("Parent of View has to be a Constraint Layout.")
        }
    }

    private fun applyLayoutConfigurationToConstraintLayout(
        parent: ConstraintLayout,
        playerViewId: Int
    ) {
        parent.setConstraintSet(null)

        val set = ConstraintSet()

        set.constrainWidth(playerViewId, this.width)
        set.constrainHeight(playerViewId, this.height)

        // An explicit ratio overrides the orientation. With the defaults, "H,16:9" derives the
        // height from the width, so a view 1600 pixels wide becomes 900 pixels tall.
        if (dimensionRatio != null) {
            set.setDimensionRatio(playerViewId, dimensionRatio)
        } else {
            set.setDimensionRatio(playerViewId, orientation.dimensionRatio)
        }
        set.connect(playerViewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        set.connect(playerViewId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)

        // Runs after the defaults, so the callback can replace any of them before the set is
        // applied.
        custom?.invoke(set, playerViewId)

        set.applyTo(parent)
    }

    enum class SxOrientation constructor(val dimensionRatio: String) {
        HORIZONTAL("H,16:9"),
        VERTICAL("W,9:16")
    }
}
