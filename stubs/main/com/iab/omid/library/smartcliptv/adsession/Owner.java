// Stand-in for the OMID SDK's com.iab.omid.library.smartcliptv.adsession.Owner (the SDK is not
// available here): the constants the project uses.
package com.iab.omid.library.smartcliptv.adsession;

public enum Owner {
    NATIVE
}
