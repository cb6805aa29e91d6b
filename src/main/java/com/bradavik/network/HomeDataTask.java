/*
 * onPreExecute first clears the latest, featured, color and category tables on the UI thread.
 * doInBackground then reads five arrays from the HD_WALLPAPER object in a fixed order, building
 * one list per section and inserting each row as it goes. onPostExecute hands all five lists to
 * the listener with "true" or "false". Parsing stops at the first exception, so sections after a
 * missing key arrive empty while earlier ones arrive filled.
 */
package com.bradavik.network;

import android.content.Context;
import android.os.AsyncTask;

import com.bradavik.callback.WallListLoadListener;
import com.bradavik.model.Category;
import com.bradavik.model.ColorItem;
import com.bradavik.model.Wallpaper;
import com.bradavik.utils.AppConfig;
import com.bradavik.utils.HttpHelper;
import com.bradavik.utils.WallpaperDbHelper;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the home screen in one request: featured, latest and popular wallpapers, plus categories
 * and colors. All of them are cached for the offline home screen.
 */
public class HomeDataTask extends AsyncTask<String, Void, Boolean> {

    private WallListLoadListener listener;

    /**
     * Three separate lists keep the sections distinct for the listener, even though popular rows
     * share a table with latest in the cache.
     */
    private ArrayList<Wallpaper> latest;
    private ArrayList<Wallpaper> featured;
    private ArrayList<Wallpaper> popular;

    private RequestBody request;

    private ArrayList<Category> categories;
    private ArrayList<ColorItem> colors;

    /**
     * Used from both threads: it is cleared in onPreExecute on the UI thread and written in
     * doInBackground on the worker thread.
     */
    private WallpaperDbHelper database;

    public HomeDataTask(
            Context context,
            WallListLoadListener listener, RequestBody request) {

        database = new WallpaperDbHelper(context);

        this.listener = listener;
        this.request = request;
        featured = new ArrayList<Wallpaper>();
        latest = new ArrayList<Wallpaper>();
        popular = new ArrayList<Wallpaper>();
        categories = new ArrayList<Category>();
        colors = new ArrayList<ColorItem>();

    }

    @Override
    protected Boolean doInBackground(String... strings) {

        // Outside the try, so an exception from the fetch escapes this method uncaught.
        String result = HttpHelper.fetch(AppConfig.apiUrl, request);

        try {
            JSONObject jObj = new JSONObject(result);
            // HD_WALLPAPER is an object here, holding one array per section. If the reply has an
            // array under that key, getJSONObject throws and the task returns false.
            JSONObject jObj2 = jObj.getJSONObject("HD_WALLPAPER");

            // Each wallpaper entry must carry all eleven keys read below. getString throws on any
            // missing key, which ends the whole parse.
            JSONArray jArray = jObj2.getJSONArray("featured_wallpaper");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json = jArray.getJSONObject(i);

                String id = json.getString("id");
                String cid = json.getString("cid");
                String cName = json.getString("category_name");
                String image = json.getString("wallpaper_image").replace(" ", "%20");
                String thumb = json.getString("wallpaper_image_thumb").replace(" ", "%20");
                String views = json.getString("total_views");
                String rate = json.getString("total_rate");
                String avgRate = json.getString("rate_avg");
                String tags = json.getString("wall_tags");
                String wType = json.getString("wallpaper_type");
                String wColors = json.getString("wall_colors");

                // Arguments are not in read order: wColors, read last, goes sixth, and an empty
                // string fills the tenth position.
                Wallpaper item = new Wallpaper(id, cid, cName, image, thumb, wColors, views, rate, avgRate, "", tags, wType);
                featured.add(item);
                database.insertWallpaper(item, "featured");
            }

            JSONArray jArray2 = jObj2.getJSONArray("latest_wallpaper");
            for (int i = 0; i < jArray2.length(); i++) {
                JSONObject json = jArray2.getJSONObject(i);

                String id = json.getString("id");
                String cid = json.getString("cid");
                String cName = json.getString("category_name");
                String image = json.getString("wallpaper_image").replace(" ", "%20");
                String thumb = json.getString("wallpaper_image_thumb").replace(" ", "%20");
                String views = json.getString("total_views");
                String rate = json.getString("total_rate");
                String avgRate = json.getString("rate_avg");
                String tags = json.getString("wall_tags");
                String wType = json.getString("wallpaper_type");
                String wColors = json.getString("wall_colors");

                Wallpaper item = new Wallpaper(id, cid, cName, image, thumb, wColors, views, rate, avgRate, "", tags, wType);
                // Here the insert precedes the add, the reverse of the featured loop. If the
                // insert throws, the item is missing from the latest list.
                database.insertWallpaper(item, "latest");
                latest.add(item);
            }

            JSONArray jArray3 = jObj2.getJSONArray("popular_wallpaper");
            for (int i = 0; i < jArray3.length(); i++) {
                JSONObject json = jArray3.getJSONObject(i);

                String id = json.getString("id");
                String cid = json.getString("cid");
                String cName = json.getString("category_name");
                String image = json.getString("wallpaper_image").replace(" ", "%20");
                String thumb = json.getString("wallpaper_image_thumb").replace(" ", "%20");
                String views = json.getString("total_views");
                String rate = json.getString("total_rate");
                String avgRate = json.getString("rate_avg");
                String tags = json.getString("wall_tags");
                String wType = json.getString("wallpaper_type");
                String wColors = json.getString("wall_colors");

                Wallpaper item = new Wallpaper(id, cid, cName, image, thumb, wColors, views, rate, avgRate, "", tags, wType);
                // popular wallpapers are cached in the "latest" table as well
                database.insertWallpaper(item, "latest");
                popular.add(item);
            }

            // Categories are cached into the table emptied by clearCategories before the fetch.
            JSONArray jArray4 = jObj2.getJSONArray("wallpaper_category");
            for (int i = 0; i < jArray4.length(); i++) {
                JSONObject json = jArray4.getJSONObject(i);

                String id = json.getString("cid");
                String name = json.getString("category_name");
                String image = json.getString("category_image").replace(" ", "%20");
                String thumb = json.getString("category_image_thumb").replace(" ", "%20");
                String total = json.getString("category_total_wall");

                Category item = new Category(id, name, image, thumb, total);
                categories.add(item);
                database.insertCategory(item);
            }

            // Colors are parsed last, so a failure in any earlier section leaves colors empty in
            // both the callback and the cache.
            JSONArray jArray5 = jObj2.getJSONArray("wallpaper_colors");
            for (int i = 0; i < jArray5.length(); i++) {
                JSONObject json = jArray5.getJSONObject(i);

                String id = json.getString("color_id");
                String name = json.getString("color_name");
                String code = json.getString("color_code");

                ColorItem item = new ColorItem(id, name, code);
                colors.add(item);
                database.insertColor(item);
            }

            // Reached only after all five sections have been parsed and inserted.
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPreExecute() {
        // The tables are cleared before the fetch starts, so a failed fetch leaves the cache empty
        // or partly refilled rather than holding the previous data. Clearing latest also drops the
        // popular rows stored there.
        database.clearTable("latest");
        database.clearTable("featured");
        database.clearColors();
        database.clearCategories();
        listener.onEmpty();
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The lists are passed even on failure, possibly partly filled. The flag arrives as the
        // text "true" or "false".
        listener.onLoaded(String.valueOf(result), featured, latest, popular, categories, colors);
        super.onPostExecute(result);
    }

}
