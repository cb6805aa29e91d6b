/*
 * Sends the request body to the API and reports the reply to a FiveFieldListener. When the reply
 * flags success, the task takes a user id and name from it; otherwise it takes a message. onStart
 * runs before the fetch, and onResult runs after it.
 */
package com.bradavik.network;

import android.os.AsyncTask;

import com.bradavik.callback.FiveFieldListener;
import com.bradavik.utils.AppConfig;
import com.bradavik.utils.HttpHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<String, Void, String> {

    private FiveFieldListener listener;
    /**
     * The listener sees these defaults for fields the reply did not fill. On success message stays
     * "", and on failure userId and userName stay "".
     */
    private String success = "0", message = "", userId = "", userName = "";
    private RequestBody request;

    public LoginTask(
            FiveFieldListener listener, RequestBody request) {

        this.listener = listener;
        this.request = request;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            String result = HttpHelper.fetch(AppConfig.apiUrl, request);

            JSONObject jObj = new JSONObject(result);
            JSONArray jArray = jObj.getJSONArray("HD_WALLPAPER");

            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json = jArray.getJSONObject(i);

                success = json.getString("success");

                // A plain string comparison: only exactly "1" counts, so "true" or " 1" takes the
                // MSG branch.
                if (success.equals("1")) {
                    userId = json.getString("user_id");
                    userName = json.getString("name");
                } else {
                    message = json.getString("MSG");
                }
            }

            // Means the reply parsed; the login outcome is in success.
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
        listener.onResult(result, success, message, userId, userName);
        super.onPostExecute(result);
    }
}
