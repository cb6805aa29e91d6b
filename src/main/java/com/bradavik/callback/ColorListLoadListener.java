/*
 * Callback for a load of Category2 items: onLoaded passes a from string with the list, and onEmpty
 * reports no items.
 */
package com.bradavik.callback;

import com.bradavik.model.Category2;

import java.util.ArrayList;

public interface ColorListLoadListener {
    public void onLoaded(String from, ArrayList<Category2> gifs);
    public void onEmpty();
}
