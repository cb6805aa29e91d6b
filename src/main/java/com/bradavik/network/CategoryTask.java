/*
 * Downloads the category list, hands it to a ListLoadListener and mirrors it into the local
 * WallpaperDbHelper cache. onPreExecute empties the cached categories on the UI thread before any
 * fetch. doInBackground then parses each category on the worker thread and inserts it.
 * onPostExecute delivers the same list with "true" or "false" as text.
 */
package com.bradavik.network;

import android.content.Context;
import android.os.AsyncTask;

import com.bradavik.callback.ListLoadListener;
import com.bradavik.model.Category;
import com.bradavik.utils.AppConfig;
import com.bradavik.utils.HttpHelper;
import com.bradavik.utils.WallpaperDbHelper;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryTask extends AsyncTask<String, Void, Boolean> {

    private ListLoadListener listener;
    /**
     * Created in the constructor, so the listener always gets a non-null list. After a parse
     * failure it holds whatever categories were read before the error.
     */
    private ArrayList<Category> categories;
    private WallpaperDbHelper database;
    private RequestBody request;

    public CategoryTask(Context context,
                        ListLoadListener listener, RequestBody request) {

        this.listener = listener;
        this.request = request;
        categories = new ArrayList<Category>();

        database = new WallpaperDbHelper(context);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        // The fetch sits outside the try, so anything it throws is not caught by this method.
        String result = HttpHelper.fetch(AppConfig.apiUrl, request);

        try {
            JSONObject jObj = new JSONObject(result);
            JSONArray jArray = jObj.getJSONArray("HD_WALLPAPER");

            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json = jArray.getJSONObject(i);

                String id = json.getString("cid");
                String name = json.getString("category_name");
                // Spaces in image URLs are percent-encoded, e.g. "a b.jpg" becomes "a%20b.jpg".
                String image = json.getString("category_image").replace(" ", "%20");
                String thumb = json.getString("category_image_thumb").replace(" ", "%20");
                String total = json.getString("category_total_wall");

                Category item = new Category(id, name, image, thumb, total);
                categories.add(item);
                // Rows inserted before an exception stay in the cache, since nothing here removes
                // them on failure.
                database.insertCategory(item);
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
        database.clearCategories();
        listener.onEmpty();
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        listener.onLoaded(String.valueOf(result), categories);
        super.onPostExecute(result);
    }

}
