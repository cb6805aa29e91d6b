/*
 * Initializes Fresco image loading and a default ViewPump once per process, before any activity
 * wraps its context with ViewPump.
 */
package com.bradavik.animeamino;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

import io.github.inflationx.viewpump.ViewPump;

public class AnimeAminoApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        ViewPump.init(ViewPump.builder().build());
    }
}
