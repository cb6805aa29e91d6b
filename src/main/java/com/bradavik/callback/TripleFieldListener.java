/*
 * Callback for a request: onStart, then status, success and message strings.
 */
package com.bradavik.callback;

public interface TripleFieldListener {
    public void onStart();
    public void onResult(String status, String success, String message);
}
