// Stand-in for the OMID SDK's com.iab.omid.library.smartcliptv.Omid (the SDK is not available
// here): it keeps whether it was activated and logs it.
package com.iab.omid.library.smartcliptv;

import android.content.Context;
import android.util.Log;

public final class Omid {

    private static final String VERSION = "1.3.16-stand-in";

    private static boolean active;

    private Omid() {
    }

    public static void activate(Context context) {
        active = true;
        Log.d("OMID", "activate: version=" + VERSION);
    }

    public static boolean isActive() {
        return active;
    }

    public static String getVersion() {
        return VERSION;
    }
}
