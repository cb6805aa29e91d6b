/*
 * Requests a profile and, for each reply entry, replaces the shared AppConfig.user with a new
 * Banner built from its id, name, email and phone. The listener gets onStart before the fetch and
 * onResult after it, with a parse flag, the server's success value and a message.
 */
package com.bradavik.network;

import android.os.AsyncTask;

import com.bradavik.callback.TripleFieldListener;
import com.bradavik.model.Banner;
import com.bradavik.utils.AppConfig;
import com.bradavik.utils.HttpHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the user's profile and publishes it through AppConfig.user as a Banner.
 */
public class ProfileTask extends AsyncTask<String, Void, String> {

    private TripleFieldListener listener;
    /**
     * message is never assigned in this task, so onResult always receives "".
     */
    private String success = "0", message = "";
    private RequestBody request;

    public ProfileTask(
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

            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json = jArray.getJSONObject(i);

                success = json.getString("success");

                // getString throws if user_id is missing, which ends parsing and returns "0".
                String userId = json.getString("user_id");

                if (userId != null) {
                    // All three remaining keys must be present. If email or phone is missing, the
                    // exception fires before AppConfig.user is replaced.
                    String userName = json.getString("name");
                    String userEmail = json.getString("email");
                    String userPhone = json.getString("phone");
                    // keep the loaded profile globally available
                    AppConfig.user = new Banner(userId, userName, userEmail, userPhone);
                } else {
                    success = "0";
                }
            }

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
