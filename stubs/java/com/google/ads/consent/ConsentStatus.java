// Stand-in for the Google Consent SDK (com.google.ads.consent), which is not served: the user's ad consent.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
