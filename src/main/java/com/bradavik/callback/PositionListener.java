/*
 * Callback carrying the position of a selected item; WallByCatFragment forwards it to ApiClient.
 */
package com.bradavik.callback;

public interface PositionListener {
    public void onPositionSelected(int position);
}
