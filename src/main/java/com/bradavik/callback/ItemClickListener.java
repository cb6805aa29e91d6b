/*
 * Callback that receives a clicked item's position together with a from string.
 */
package com.bradavik.callback;

public interface ItemClickListener {
    public void onItemClick(int position, String from);
}
