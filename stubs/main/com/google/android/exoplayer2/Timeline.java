// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.Timeline (the library is not available
// here): only the type, which Player.EventListener names.
package com.google.android.exoplayer2;

public final class Timeline {
}
