/*
 * Posts the caller's prepared request body to AppConfig.apiUrl off the main thread and copies the
 * reply into AppConfig's shared static fields. It then passes a status string to the listener on
 * the main thread. apiUrl must be set before execute. Screens read the loaded values from
 * AppConfig, since the callback carries only the status.
 */
package com.bradavik.network;

import android.os.AsyncTask;

import com.bradavik.callback.PairSuccessListener;
import com.bradavik.model.AboutInfo;
import com.bradavik.utils.AppConfig;
import com.bradavik.utils.HttpHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the app's details into AppConfig.settings, with the ad and flag settings, and reports
 * "1" when the response parsed.
 */
public class AppDetailsTask extends AsyncTask<String, Void, String> {

    private PairSuccessListener listener;
    private RequestBody request;

    public AppDetailsTask(
            PairSuccessListener listener, RequestBody request) {

        this.listener = listener;
        this.request = request;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            String result = HttpHelper.fetch(AppConfig.apiUrl, request);

            JSONObject jObj = new JSONObject(result);
            // Each element of the HD_WALLPAPER array overwrites every field below, so when there
            // are several elements the last one wins. An empty array leaves AppConfig untouched
            // yet still yields "1".
            JSONArray jArray = jObj.getJSONArray("HD_WALLPAPER");

            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json = jArray.getJSONObject(i);

                AppConfig.settings = new AboutInfo(json.getString("app_name"), json.getString("app_logo"),
                        json.getString("app_description"), json.getString("app_version"),
                        json.getString("app_author"), json.getString("app_contact"),
                        json.getString("app_email"), json.getString("app_website"),
                        json.getString("app_privacy_policy"), json.getString("app_developed_by"));

                AppConfig.publisherId = json.getString("publisher_id");
                AppConfig.interstitialAdId = json.getString("interstital_ad_id");
                AppConfig.bannerAdId = json.getString("banner_ad_id");
                // Boolean.parseBoolean gives true only for "true" in any letter case; any other
                // text, such as "1", turns the flag off.
                AppConfig.showAds = Boolean.parseBoolean(json.getString("banner_ad"));
                AppConfig.showInterstitial = Boolean.parseBoolean(json.getString("interstital_ad"));
                // A non-numeric value throws here and ends in "0", but the fields already assigned
                // above in that pass stay set.
                AppConfig.adFrequency = Integer.parseInt(json.getString("interstital_ad_click"));
                AppConfig.enablePortrait = Boolean.parseBoolean(json.getString("portrait_enabled"));
                AppConfig.enableLandscape = Boolean.parseBoolean(json.getString("landscape_enabled"));
                AppConfig.enableSquare = Boolean.parseBoolean(json.getString("square_enabled"));
            }

            return "1";

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "0";
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread; the second value is always empty.
        listener.onSuccess(result, "");
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        listener.onCancelled();
        super.onCancelled();
    }
}
