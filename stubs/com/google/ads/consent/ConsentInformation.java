// Stand-in for Google's Consent SDK, part of an outside ad service that is not rebuilt here: no
// consent is ever asked, so the status stays unknown and so does the user's region.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    private static final ConsentInformation instance = new ConsentInformation();

    public static ConsentInformation getInstance(Context context) {
        return instance;
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.UNKNOWN;
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
