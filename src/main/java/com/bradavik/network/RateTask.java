/*
 * Posts the request body to the API and reads back total_rate for a ProgressRatingListener.
 * onStart runs before the fetch. onProgress runs after it with "true" or "false", an empty string,
 * and the total as a float.
 */
package com.bradavik.network;

import android.os.AsyncTask;

import com.bradavik.callback.ProgressRatingListener;
import com.bradavik.utils.AppConfig;
import com.bradavik.utils.HttpHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RateTask extends AsyncTask<String, Void, Boolean> {

    private ProgressRatingListener listener;
    /**
     * Kept as text and parsed only in onPostExecute. It stays "0" when the reply has no entries or
     * parsing fails, which gives 0.0f.
     */
    private String rate = "0";
    private RequestBody request;

    public RateTask(
            ProgressRatingListener listener, RequestBody request) {

        this.listener = listener;
        this.request = request;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        String result = HttpHelper.fetch(AppConfig.apiUrl, request);

        try {
            JSONObject jObj = new JSONObject(result);
            JSONArray jArray = jObj.getJSONArray("HD_WALLPAPER");

            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json = jArray.getJSONObject(i);

                // With several entries, the last total_rate wins.
                rate = json.getString("total_rate");

            }

            return true;

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // parseFloat runs on the UI thread. A non-numeric total_rate such as "" throws
        // NumberFormatException here, outside any catch.
        listener.onProgress(String.valueOf(result), "", Float.parseFloat(rate));
        super.onPostExecute(result);
    }

}
