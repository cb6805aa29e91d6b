/*
 * Starts the app once on Robolectric's emulated phone screen and lets it load against the local
 * API server. It then clears the tooltip and saves a PNG of the whole window. The server, the
 * per-test reset of AppConfig and the waitFor helper all come from AppTest.
 */
package com.bradavik;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bradavik.animeamino.MainActivity;
import com.bradavik.animeamino.R;
import com.github.amlcurran.showcaseview.ShowcaseView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): launches MainActivity under Robolectric against the API stand-in
 * and writes the screen to target/screenshot.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher extends AppTest {

    @Test
    public void launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.ll_main_home).getVisibility() == View.VISIBLE);
        // Extra settling after Home appears: 40 rounds of 100 ms of looper time, each followed by
        // a 50 ms real sleep, give background image loads about two seconds of real time to post
        // their results.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        hideTooltip(root);
        // One more second of looper time lets the hide take effect before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The bitmap is sized from the decor view; the w360dp xhdpi qualifier gives a screen 720
        // pixels wide.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("API stand-in: " + System.getProperty("api.url") + "  screenshot: target/screenshot.png");
    }

    /** Hides the wall-type tooltip, as a tap outside it does, so the shot shows Home. */
    private static void hideTooltip(View view) {
        // Walks the tree depth-first; a ShowcaseView is hidden, and its own children are not
        // visited.
        if (view instanceof ShowcaseView) {
            ((ShowcaseView) view).hide();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                hideTooltip(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
