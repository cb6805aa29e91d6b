/*
 * Callback with a single completion signal, which ConsentManager calls when its consent flow ends.
 */
package com.bradavik.callback;

public interface CompletionListener {
    public void onComplete();
}
