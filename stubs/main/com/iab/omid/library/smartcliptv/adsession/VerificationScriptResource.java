// Stand-in for the OMID SDK's com.iab.omid.library.smartcliptv.adsession.VerificationScriptResource
// (the SDK is not available here): a verification script the session is told about; it is not run.
package com.iab.omid.library.smartcliptv.adsession;

import java.net.URL;

public final class VerificationScriptResource {

    private final String vendorKey;
    private final URL resourceUrl;
    private final String verificationParameters;

    private VerificationScriptResource(String vendorKey, URL resourceUrl, String verificationParameters) {
        this.vendorKey = vendorKey;
        this.resourceUrl = resourceUrl;
        this.verificationParameters = verificationParameters;
    }

    public static VerificationScriptResource createVerificationScriptResourceWithParameters(
            String vendorKey, URL resourceUrl, String verificationParameters) {
        return new VerificationScriptResource(vendorKey, resourceUrl, verificationParameters);
    }

    @Override
    public String toString() {
        return vendorKey + " " + resourceUrl + " " + verificationParameters;
    }
}
