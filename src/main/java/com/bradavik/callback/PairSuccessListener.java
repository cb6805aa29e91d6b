/*
 * Callback that delivers either a status and result string through onSuccess, or a cancellation
 * through onCancelled.
 */
package com.bradavik.callback;

public interface PairSuccessListener {
    public void onSuccess(String status, String result);
    public void onCancelled();
}
