// Stand-in for Google's Consent SDK, part of an outside ad service that is not rebuilt here.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
