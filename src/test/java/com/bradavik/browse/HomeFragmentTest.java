/*
 * Tests HomeFragment inside MainActivity: the online featured, latest, popular, recent and
 * category rows, the cached rows offline, and the wall-type button. Tapping an item puts the row
 * it came from into AppConfig.wallpaperList. It then starts WallPaperDetailsActivity with the
 * item's index in that list, which assertDetailsStarted() checks. The recent test writes to
 * WallpaperDbHelper before and between loads of Home. tooltip() reads the showcase's text through
 * reflection.
 */
package com.bradavik.browse;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bradavik.animeamino.MainActivity;
import com.bradavik.animeamino.R;
import com.bradavik.model.Wallpaper;
import com.bradavik.utils.AppConfig;
import com.bradavik.utils.AppPreferences;
import com.bradavik.utils.WallpaperDbHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HomeFragmentTest extends BrowseTestBase {

    @Test
    public void homeOnlineShowsRowsOfTheTypeAndOpensWhatIsTapped() {
        MainActivity activity = openMain();
        RecyclerView latest = activity.findViewById(R.id.rv_home_latest);
        RecyclerView popular = activity.findViewById(R.id.rv_home_popular);
        ViewPager featured = activity.findViewById(R.id.infinitViewPager);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_recent).getVisibility());  // nothing viewed yet
        assertEquals(2, featured.getAdapter().getCount());                              // portrait featured: 20, 8
        assertEquals(6, popular.getAdapter().getItemCount());

        item(latest, 2).findViewById(R.id.iv_home_latest).performClick();
        assertDetailsStarted(activity, 2);
        // The whole latest row, not just the tapped item, becomes wallpaperList, so pos 2 points
        // at 26.
        assertEquals("30 29 26 23 20 17", ids(AppConfig.wallpaperList));
        item(popular, 1).findViewById(R.id.iv_home_latest).performClick();
        assertDetailsStarted(activity, 1);
        assertEquals("8", AppConfig.wallpaperList.get(0).getId());                     // most viewed
        featured.findViewWithTag("ENCHANTED_VIEWPAGER_POSITION0").findViewById(R.id.rl).performClick();
        assertDetailsStarted(activity, 0);
        assertEquals("20 8", ids(AppConfig.wallpaperList));

        RecyclerView cats = activity.findViewById(R.id.rv_home_cat);
        assertEquals(4, cats.getAdapter().getItemCount());
        // Tapping a Home category row opens that category's list, whose cid argument and title
        // show which one was chosen.
        tap(cats, 1);
        assertEquals("2", shown(activity).getArguments().getString("cid"));
        assertEquals("Anime", activity.getSupportActionBar().getTitle());

        int[] buttons = {R.id.button_recent_all, R.id.button_latest_all, R.id.button_popular_all, R.id.button_cat_all};
        String[] titles = {"Recent", "Latest", "Popular", "Categories"};
        // Recent, Latest and Popular open WallpaperFragment2 with pos 3, 0 and 1. Categories opens
        // CategoryFragment, so modes are checked only while b < 3.
        int[] modes = {3, 0, 1};
        for (int b = 0; b < 4; b++) {
            // Each pass first pops the back stack so Home's buttons are on screen again. The first
            // pop leaves the Anime list opened above.
            activity.getSupportFragmentManager().popBackStackImmediate();
            activity.findViewById(buttons[b]).performClick();
            waitFor(() -> true);
            assertEquals(titles[b], activity.getSupportActionBar().getTitle());
            if (b < 3) assertEquals(modes[b], ((WallpaperFragment2) shown(activity)).getArguments().getInt("pos"));
        }
        assertTrue(shown(activity) instanceof CategoryFragment);
    }

    @Test
    public void recentRowAndListShowTheViewedWallpapersOfTheType() {
        WallpaperDbHelper db = new WallpaperDbHelper(RuntimeEnvironment.getApplication());
        db.addToRecent(wall("2", "Portrait", "Red", "school"));
        db.addToRecent(wall("1", "Landscape", "Green", "sunset"));
        MainActivity activity = openMain();
        // The one Landscape entry is left out of the count for Portrait. With one Portrait entry
        // the row is hidden, and after a second one it shows.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_recent).getVisibility());  // one of the type

        db.addToRecent(wall("5", "Portrait", "Black", "shapes"));
        // Home is navigated to again so that it rereads recent and finds the entry added after the
        // first load.
        navigate(activity, R.id.nav_home);
        homeShown(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_recent).getVisibility());
        RecyclerView recent = activity.findViewById(R.id.rv_home_recent);
        item(recent, 1).findViewById(R.id.iv_home_latest).performClick();
        assertDetailsStarted(activity, 1);
        // The row is passed as a whole, so tapping index 1 gives pos 1 in a list of 5 then 2.
        assertEquals("5 2", ids(AppConfig.wallpaperList));                             // last viewed first
        activity.findViewById(R.id.button_recent_all).performClick();
        waitFor(() -> shown(activity) instanceof WallpaperFragment2);
        assertEquals("5 2", ids(((WallpaperFragment2) shown(activity)).wallpapers));
    }

    @Test
    public void homeOfflineShowsWhatTheLastOnlineLoadCached() {
        MainActivity activity = openMain();
        goOffline();
        navigate(activity, R.id.nav_home);
        HomeFragment home = (HomeFragment) shown(homeShown(activity));
        assertEquals("20 8", ids(home.featuredList));
        // Offline, latestList is the cached latest row followed by the popular row, and the
        // adapter shows all nine items.
        assertEquals("30 29 26 23 20 17 8 2 5", ids(home.latestList));                // latest, then popular
        assertEquals("8", home.popularList.get(0).getId());                            // most viewed first
        assertEquals(9, ((RecyclerView) activity.findViewById(R.id.rv_home_latest)).getAdapter().getItemCount());
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.rv_home_cat)).getAdapter().getItemCount());
    }

    private static String tooltip(HomeFragment home) {
        // The showcase text sits in private fields, read with ReflectionHelpers. String.valueOf
        // turns a null field into the string null rather than throwing.
        Object drawer = ReflectionHelpers.getField(home.showcase, "textDrawer");
        return String.valueOf((Object) ReflectionHelpers.getField(drawer, "textString"));
    }

    @Test
    public void wallTypeButtonCyclesTypesAndReloadsHomeForIt() {
        MainActivity activity = openMain();
        HomeFragment home = (HomeFragment) shown(activity);
        assertEquals("Tap to switch to landscape wallpapers", tooltip(home));
        String[] types = {"Landscape", "Square", "Portrait"};
        String[] next = {"square", "portrait", "landscape"};
        // Each tap moves the type from Landscape to Square, then Portrait, then back to Landscape.
        // It saves the type in AppPreferences and reloads Home, and the tooltip names the type the
        // next tap will pick.
        for (int t = 0; t < 3; t++) {
            activity.findViewById(R.id.fab_wallType).performClick();
            homeShown(activity);
            assertEquals(types[t], new AppPreferences(activity).getWallType());
            ArrayList<Wallpaper> all = new ArrayList<>(home.featuredList);
            all.addAll(home.latestList);
            all.addAll(home.popularList);
            // At least eight items are required so the type loop below checks real rows and cannot
            // pass on empty lists.
            assertTrue(all.size() >= 8);
            for (Wallpaper w : all) assertEquals(types[t], w.getType());
            assertEquals(home.latestList.size(), ((RecyclerView) activity.findViewById(R.id.rv_home_latest)).getAdapter().getItemCount());
            assertEquals("Tap to switch to " + next[t] + " wallpapers", tooltip(home));
        }
    }
}
