// Stand-in for the OMID SDK's com.iab.omid.library.smartcliptv.adsession.FriendlyObstructionPurpose
// (the SDK is not available here): the constants the project uses.
package com.iab.omid.library.smartcliptv.adsession;

public enum FriendlyObstructionPurpose {
    VIDEO_CONTROLS,
    CLOSE_AD,
    OTHER
}
