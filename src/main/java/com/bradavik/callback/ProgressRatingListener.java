/*
 * Callback for a rating request: onStart, then onProgress with status, result and a float rating.
 */
package com.bradavik.callback;

public interface ProgressRatingListener {
    public void onStart();
    public void onProgress(String status, String result, float rating);
}
