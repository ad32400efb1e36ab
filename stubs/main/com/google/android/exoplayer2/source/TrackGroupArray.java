// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.source.TrackGroupArray (the library is
// not available here): only the type, which Player.EventListener names.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
