package com.bradavik.callback;

public interface FiveFieldListener {
    public void onStart();
    public void onResult(String status, String field1, String field2, String field3, String field4);
}
