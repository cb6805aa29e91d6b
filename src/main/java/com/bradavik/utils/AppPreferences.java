/*
 * Stores the chosen wallpaper orientation in private shared preferences and returns "Portrait"
 * until one has been saved.
 */
package com.bradavik.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    private SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    public String getWallType() {
        return preferences.getString("wall_type", "Portrait");
    }

    public void setWallType(String wallType) {
        // apply writes to disk asynchronously, but getWallType sees the new value at once.
        preferences.edit().putString("wall_type", wallType).apply();
    }
}
