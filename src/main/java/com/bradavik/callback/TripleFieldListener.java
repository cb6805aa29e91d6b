package com.bradavik.callback;

public interface TripleFieldListener {
    public void onStart();
    public void onResult(String field1, String field2, String field3);
}
