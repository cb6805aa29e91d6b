/*
 * Sends the given request body to the API off the UI thread and passes the reply to a
 * TripleFieldListener. onStart fires before the fetch, and onResult fires afterwards with a parse
 * flag and the server's success and MSG values.
 */
package com.bradavik.network;

import android.os.AsyncTask;

import com.bradavik.callback.TripleFieldListener;
import com.bradavik.utils.AppConfig;
import com.bradavik.utils.HttpHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackTask extends AsyncTask<String, Void, String> {

    private TripleFieldListener listener;
    private String success = "0", message = "";
    private RequestBody request;

    public FeedbackTask(
            TripleFieldListener listener, RequestBody request) {

        this.listener = listener;
        this.request = request;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            String result = HttpHelper.fetch(AppConfig.apiUrl, request);

            JSONObject jObj = new JSONObject(result);
            JSONArray jArray = jObj.getJSONArray("HD_WALLPAPER");

            // The last array element decides success and message. An empty array keeps "0" and "".
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json = jArray.getJSONObject(i);

                success = json.getString("success");
                message = json.getString("MSG");
            }

            // Returned even when the server's own success field is "0". The "0" below means the
            // fetch or the parse threw.
            return "1";

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "0";
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onResult(result, success, message);
        super.onPostExecute(result);
    }
}
