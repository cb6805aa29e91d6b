/*
 * Runs the ad consent flow from the Google consent SDK and then calls the given
 * CompletionListener. checkConsent fetches the consent status for AppConfig.publisherId. An
 * unknown status with an EEA or unknown location leads to showConsentForm, which loads a form and
 * shows it through showLoadedForm. Every other reported status, a failed update, and a closed or
 * failed form each end in onComplete.
 */
package com.bradavik.utils;

import android.content.Context;
import android.util.Log;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.bradavik.animeamino.R;
import com.bradavik.callback.CompletionListener;

import java.net.MalformedURLException;
import java.net.URL;

public class ConsentManager {

    private Context context;
    private ConsentForm consentForm;
    private CompletionListener consentListener;

    public ConsentManager(Context mContext, CompletionListener consentListener) {
        context = mContext;
        this.consentListener = consentListener;
    }

    private void showLoadedForm() {
        // This guards against a call made before consentForm is assigned.
        if (consentForm != null) {
            consentForm.show();
        }
    }

    public void checkConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        String[] publisherIds = {AppConfig.publisherId};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                Log.d("consentStatus", consentStatus.toString());
                // For an unknown status inside the EEA or at an unknown location, the form is
                // shown and completion waits for the form callbacks; otherwise the case falls
                // through to immediate completion.
                switch (consentStatus) {
                    case UNKNOWN:
                        if(ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {
                            showConsentForm();
                            break;
                        }
                        // falls through when no form has to be shown
                    case PERSONALIZED:
                    case NON_PERSONALIZED:
                        consentListener.onComplete();
                        break;
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                Log.e("aaa", "a");
                // Even a failed update completes, so the caller's flow goes on without consent
                // information.
                consentListener.onComplete();
            }
        });
    }

    public void showConsentForm() {
        URL privacyUrl = null;
        try {
            // A malformed privacy URL is only logged, and privacyUrl is then passed to the builder
            // as null.
            privacyUrl = new URL(context.getString(R.string.privacy_policy_url));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Both the personalized and non-personalized options are offered; the form is shown only
        // from onConsentFormLoaded, once load() has finished.
        consentForm = new ConsentForm.Builder(context, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        showLoadedForm();
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        Log.d("consentStatus_form", consentStatus.toString());
                        consentListener.onComplete();
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        Log.d("errorDescription", errorDescription);
                        consentListener.onComplete();
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        consentForm.load();
    }

    public Boolean isInEea() {
        return ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown();
    }
}
