/*
 * Callback for a load of Category items: onLoaded passes a from string and the list, and onEmpty
 * reports none.
 */
package com.bradavik.callback;

import com.bradavik.model.Category;

import java.util.ArrayList;

public interface ListLoadListener {
    public void onLoaded(String from, ArrayList<Category> categories);
    public void onEmpty();
}
