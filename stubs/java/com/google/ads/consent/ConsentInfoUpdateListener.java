// Stand-in for the Google Consent SDK (com.google.ads.consent), which is not served: answer to a consent request.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
