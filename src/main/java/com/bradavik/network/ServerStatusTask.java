/*
 * Runs a status request in the background and reports the outcome to a TripleFieldListener.
 * onStart is called before the request and onResult after it. onResult receives the outcome flag
 * together with the status and message read from the response.
 */
package com.bradavik.network;

import android.os.AsyncTask;

import com.bradavik.callback.TripleFieldListener;
import com.bradavik.utils.AppConfig;
import com.bradavik.utils.HttpHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerStatusTask extends AsyncTask<String, Void, String> {

    private TripleFieldListener callback;
    private RequestBody client;
    private String status;
    private String message;

    public ServerStatusTask(TripleFieldListener callback, RequestBody client) {
        // Defaults that reach the listener unchanged when the request or the parse fails.
        this.status = "0";
        this.message = "";
        this.callback = callback;
        this.client = client;
    }

    private void deliverResult(String result) {
        callback.onResult(result, status, message);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... arg) {
        return fetchStatus();
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    private String fetchStatus() {
        String result = "0";
        JSONObject obj;
        try {
            String JSONStr = HttpHelper.fetch(AppConfig.apiUrl, client);
            obj = new JSONObject(JSONStr);
            JSONArray posts = obj.getJSONArray("HD_WALLPAPER");
            for (int i = 0; i < posts.length(); i++) {
                JSONObject post = posts.getJSONObject(i);
                // The loop overwrites these on each entry, so the last entry wins. An empty array
                // keeps the defaults but still gives "1". Example: entries with success values 1
                // and 0 report status "0".
                status = post.getString("success");
                message = post.getString("MSG");
            }
            result = "1";
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing field or a network error, gives "0".
            result = "0";
        }
        return result;
    }
}
