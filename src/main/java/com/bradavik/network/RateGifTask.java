/*
 * Posts a rating request in the background and keeps the server's message and stored rating from
 * the reply. It calls the listener on the main thread twice: onStart before the request and
 * onProgress after it.
 */
package com.bradavik.network;

import android.os.AsyncTask;

import com.bradavik.callback.ScoreProgressListener;
import com.bradavik.utils.AppConfig;
import com.bradavik.utils.HttpHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends a rating and reports the outcome as the text "true" or "false", the server's message and
 * the rating the server stored.
 */
public class RateGifTask extends AsyncTask<String, Void, Boolean> {

    private ScoreProgressListener listener;
    /**
     * These defaults are used when the reply fails or holds no entries: an empty message and
     * rating "0", which parses to 0.0.
     */
    private String message = "", rate = "0";
    private RequestBody request;

    public RateGifTask(
            ScoreProgressListener listener, RequestBody request) {

        this.listener = listener;
        this.request = request;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            String result = HttpHelper.fetch(AppConfig.apiUrl, request);

            JSONObject jObj = new JSONObject(result);
            JSONArray jArray = jObj.getJSONArray("HD_WALLPAPER");

            // When there are several entries, the last one's values are kept; an empty array still
            // counts as success.
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json = jArray.getJSONObject(i);

                message = json.getString("MSG");
                rate = json.getString("rate");
            }

            return true;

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
        // If the stored rate is not numeric, Float.parseFloat throws here, on the main thread.
        listener.onProgress(String.valueOf(result), message, Float.parseFloat(rate));
        super.onPostExecute(result);
    }
}
