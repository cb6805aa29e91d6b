/*
 * Has the same shape as ProgressRatingListener, except that the float is named score.
 */
package com.bradavik.callback;

public interface ScoreProgressListener {
    public void onStart();
    public void onProgress(String status, String result, float score);
}
