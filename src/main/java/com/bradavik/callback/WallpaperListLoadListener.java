/*
 * Callback for WallpaperListTask: onLoaded delivers one page of wallpapers with a from string, and
 * onEmpty reports none.
 */
package com.bradavik.callback;

import com.bradavik.model.Wallpaper;

import java.util.ArrayList;

public interface WallpaperListLoadListener {
    public void onLoaded(String from, ArrayList<Wallpaper> wallpaperArrayList);
    public void onEmpty();
}
