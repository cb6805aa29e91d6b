/*
 * Fetches a wallpaper list in the background and hands it to a WallpaperListLoadListener. onEmpty
 * is called before the request. Each entry of the HD_WALLPAPER array becomes a Wallpaper. onLoaded
 * then receives "true" or "false" together with the list.
 */
package com.bradavik.network;

import android.os.AsyncTask;

import com.bradavik.callback.WallpaperListLoadListener;
import com.bradavik.model.Wallpaper;
import com.bradavik.utils.AppConfig;
import com.bradavik.utils.HttpHelper;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperListTask extends AsyncTask<String, Void, Boolean> {

    private WallpaperListLoadListener callback;
    private RequestBody client;
    /**
     * Filled on the background thread and delivered on the main thread. It is never cleared, so a
     * failed parse passes on the entries read so far.
     */
    private ArrayList<Wallpaper> wallpapers;

    public WallpaperListTask(WallpaperListLoadListener callback, RequestBody client) {
        this.callback = callback;
        this.client = client;
        this.wallpapers = new ArrayList<>();
    }

    private void deliverResult(Boolean result) {
        // String.valueOf turns the result into "true" or "false" for the listener.
        callback.onLoaded(String.valueOf(result), wallpapers);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        callback.onEmpty();
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... arg) {
        return fetchWallpapers();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        deliverResult(result);
    }


    /**
     * Returns true only when every entry parsed. If an entry is missing a field, parsing stops
     * there, the result is false and the entries before it remain. Example: when the third entry
     * lacks wall_tags, two wallpapers are delivered with "false".
     */
    private Boolean fetchWallpapers() {
        String JSONStr = HttpHelper.fetch(AppConfig.apiUrl, client);
        JSONObject obj;
        try {
            String id, cid, categoryName, image, thumbnail, colors, views, totalRate, avgRate, totalDownload, tags, type;
            obj = new JSONObject(JSONStr);
            JSONArray posts = obj.getJSONArray("HD_WALLPAPER");
            for (int i = 0; i < posts.length(); i++) {
                JSONObject post = posts.getJSONObject(i);
                id = post.getString("id");
                cid = post.getString("cid");
                categoryName = post.getString("category_name");
                // Spaces are turned into %20 so the image addresses can be loaded as URLs.
                image = post.getString("wallpaper_image").replace(" ", "%20");
                thumbnail = post.getString("wallpaper_image_thumb").replace(" ", "%20");
                views = post.getString("total_views");
                totalRate = post.getString("total_rate");
                avgRate = post.getString("rate_avg");
                tags = post.getString("wall_tags");
                type = post.getString("wallpaper_type");
                colors = post.getString("wall_colors");
                // No download count is read from the response, so every wallpaper built here
                // carries an empty one.
                totalDownload = "";
                Wallpaper wallpaper = new Wallpaper(id, cid, categoryName, image, thumbnail, colors, views, totalRate, avgRate, totalDownload, tags, type);
                wallpapers.add(wallpaper);
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
