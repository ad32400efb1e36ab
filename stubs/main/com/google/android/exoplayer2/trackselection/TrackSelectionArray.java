// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.trackselection.TrackSelectionArray (the
// library is not available here): only the type, which Player.EventListener names.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
