/*
 * Callback for a load that returns several lists at once (featured, latest and popular wallpapers,
 * categories and colors) along with a from string; onEmpty reports that nothing was loaded.
 */
package com.bradavik.callback;

import com.bradavik.model.Category;
import com.bradavik.model.ColorItem;
import com.bradavik.model.Wallpaper;

import java.util.ArrayList;

public interface WallListLoadListener {
    public void onLoaded(String from, ArrayList<Wallpaper> featuredWalls, ArrayList<Wallpaper> latestWalls,
                         ArrayList<Wallpaper> popularWalls, ArrayList<Category> categoryList,
                         ArrayList<ColorItem> colorList);
    public void onEmpty();
}
