/*
 * Callback for a request: onStart, then status, success, message, user id and user name strings.
 */
package com.bradavik.callback;

public interface FiveFieldListener {
    public void onStart();
    public void onResult(String status, String success, String message, String userId, String userName);
}
