package com.bradavik;

import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.bradavik.animeamino.MainActivity;
import com.bradavik.animeamino.R;
import com.bradavik.browse.HomeFragment;

import com.bradavik.utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: one API stand-in per test JVM on 127.0.0.1, with AppConfig.apiUrl pointed at
 * it before the app reads it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final ApiServer server;

    static {
        try {
            server = ApiServer.startDefault(0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        System.setProperty("api.url", "http://127.0.0.1:" + server.getPort() + "/api.php/");
    }

    private static int deviceCount;

    /**
     * Each test starts from AppConfig's initial values and on its own device id, since the
     * stand-in (shared by all tests) keeps ratings per device.
     */
    @Before
    public void resetApp() {
        AppConfig.wallpaperList.clear();
        AppConfig.gifList.clear();
        AppConfig.user = null;
        AppConfig.settings = null;
        AppConfig.isRated = false;
        AppConfig.showAds = AppConfig.showInterstitial = AppConfig.showGifs = true;
        AppConfig.enablePortrait = AppConfig.enableLandscape = AppConfig.enableSquare = true;
        AppConfig.adFrequency = 5;
        AppConfig.adCounter = 0;
        AppConfig.searchQuery = "";
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-" + (++deviceCount));
        try { // FileProvider caches the storage folder of an earlier test's app
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets every AsyncTask started so far finish here, so none ends in (and breaks) a later test. */
    @After
    public void settle() {
        boolean[] done = {false};
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
        waitFor(() -> done[0]);
    }

    /** MainActivity started, with Home shown. */
    protected static MainActivity openMain() {
        return homeShown(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** Waits for Home's rows, then lets the wall-type tooltip fire (it must not fire after Home is left). */
    protected static MainActivity homeShown(MainActivity activity) {
        waitFor(() -> shown(activity) instanceof HomeFragment
                && activity.findViewById(R.id.ll_main_home) != null
                && activity.findViewById(R.id.ll_main_home).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return activity;
    }

    /** MainActivity on the given bottom-navigation tab. */
    protected static MainActivity openTab(int navItem) {
        MainActivity activity = openMain();
        navigate(activity, navItem);
        return activity;
    }

    /** The fragment on screen in frame_layout. */
    protected static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    /** Number of items in a grid whose adapter ends with a loading footer (-1: no grid yet). */
    protected static int count(RecyclerView grid) {
        return grid == null || grid.getAdapter() == null ? -1 : grid.getAdapter().getItemCount() - 1;
    }

    protected static View item(RecyclerView list, int pos) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** A tap on item pos as RecyclerItemClickListener sees it. */
    protected static void tap(RecyclerView list, int pos) {
        View child = item(list, pos);
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        waitFor(() -> true);
    }

    protected static void navigate(MainActivity activity, int navItem) {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(navItem);
        waitFor(() -> true);
    }

    /** Runs the main looper until the condition holds (AsyncTasks and image loads run on threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }
}
