// Stand-in for the OMID SDK's com.iab.omid.library.smartcliptv.adsession.Partner (the SDK is not
// available here): the integration partner's name and version.
package com.iab.omid.library.smartcliptv.adsession;

public final class Partner {

    private final String name;
    private final String version;

    private Partner(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static Partner createPartner(String name, String version) {
        return new Partner(name, version);
    }

    @Override
    public String toString() {
        return name + "/" + version;
    }
}
