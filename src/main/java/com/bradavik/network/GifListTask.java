/*
 * Fetches a list of GIF entries from the API and hands them to a ColorListLoadListener as
 * Category2 items. Nothing is cached here: onPreExecute only calls onEmpty. doInBackground builds
 * the list on the worker thread, and onPostExecute delivers it with "true" or "false" as text.
 */
package com.bradavik.network;

import android.os.AsyncTask;

import com.bradavik.callback.ColorListLoadListener;
import com.bradavik.model.Category2;
import com.bradavik.utils.AppConfig;
import com.bradavik.utils.HttpHelper;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GifListTask extends AsyncTask<String, Void, Boolean> {

    private ColorListLoadListener listener;
    /**
     * Filled in doInBackground and read in onPostExecute. On a parse failure it carries the
     * entries read before the error.
     */
    private ArrayList<Category2> gifs;
    private RequestBody request;

    public GifListTask(
            ColorListLoadListener listener, RequestBody request) {

        this.listener = listener;
        this.request = request;

        gifs = new ArrayList<Category2>();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        // Outside the try, so an exception from the fetch is not caught by this method.
        String result = HttpHelper.fetch(AppConfig.apiUrl, request);

        try {
            JSONObject jObj = new JSONObject(result);
            JSONArray jArray = jObj.getJSONArray("HD_WALLPAPER");

            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json = jArray.getJSONObject(i);

                String id = json.getString("id");
                String img = json.getString("gif_image").replace(" ", "%20");
                String views = json.getString("total_views");
                String rate = json.getString("total_rate");
                String avgRate = json.getString("rate_avg");
                String tags = json.getString("gif_tags");

                // Each GIF goes into the Category2 shape with an empty string as its sixth
                // argument.
                Category2 item = new Category2(id, img, views, rate, avgRate, "", tags);
                gifs.add(item);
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
        listener.onEmpty();
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        listener.onLoaded(String.valueOf(result), gifs);
        super.onPostExecute(result);
    }
}
