/*
 * Tests the wallpaper list screen of the browse section. Each test opens MainActivity, adds one or
 * more WallpaperFragment2 lists over Home with openList, and waits on the list's own fields before
 * asserting. The tests check that the latest, views and rating sorts page through the server, that
 * loaded pages land in the WallpaperDbHelper cache, that an offline load shows that cache, and
 * that the colour filter keeps only wallpapers of the ticked colours. Shared setup and polling
 * come from BrowseTestBase helpers such as openMain, waitFor, ids, count and goOffline.
 */
package com.bradavik.browse;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bradavik.animeamino.MainActivity;
import com.bradavik.animeamino.R;
import com.bradavik.model.Wallpaper;
import com.bradavik.utils.WallpaperDbHelper;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WallpaperListsTest extends BrowseTestBase {

    /** WallpaperFragment2 in sort mode pos, added over Home as the app adds it, once its first load is done. */
    private static WallpaperFragment2 openList(MainActivity activity, int pos) {
        WallpaperFragment2 f = new WallpaperFragment2();
        Bundle b = new Bundle();
        b.putInt("pos", pos);
        f.setArguments(b);
        // Hiding the shown fragment and adding to the back stack follows the app's own navigation,
        // so a later popBackStackImmediate returns to the list underneath.
        activity.getSupportFragmentManager().beginTransaction()
                .hide(shown(activity)).add(R.id.frame_layout, f).addToBackStack(null).commit();
        // Waits until the adapter is set and the progress bar is no longer visible, taken here as
        // the first page being in; callers read wallpapers right after.
        waitFor(() -> f.wallAdapter != null && f.progressBar.getVisibility() != View.VISIBLE);
        return f;
    }

    /** Views (or average rates) never rise down the list. */
    private static void assertDescending(List<Wallpaper> walls, boolean byRate) {
        // Compares each neighbouring pair with >=, so ties pass (views 120, 120, 95 passes) and an
        // empty or one-item list passes with no check; values are strings parsed as doubles, so a
        // non-number fails with NumberFormatException.
        for (int i = 1; i < walls.size(); i++) {
            Wallpaper a = walls.get(i - 1), b = walls.get(i);
            assertTrue(Double.parseDouble(byRate ? a.getAvgRate() : a.getViews())
                    >= Double.parseDouble(byRate ? b.getAvgRate() : b.getViews()));
        }
    }

    @Test
    public void listsPageThroughTheServerCacheThePagesAndShowTheCacheOffline() {
        MainActivity activity = openMain();
        WallpaperFragment2 latest = openList(activity, 0);
        // Page one of the latest sort: six wallpapers, highest id first.
        assertEquals("30 29 26 23 20 17", ids(latest.wallpapers));
        // Position 6 is just past page one, which triggers the next page.
        latest.wallRecycler.scrollToPosition(6);
        waitFor(() -> count(latest.wallRecycler) == 12);                      // page 2 appended
        // With twelve wallpapers at positions 0 to 11, position 12 is the footer row; reaching it
        // asks for page 3, which comes back empty and sets endReached.
        latest.wallRecycler.scrollToPosition(12);
        waitFor(() -> latest.endReached);                                      // page 3 is empty
        View footer = latest.wallRecycler.findViewHolderForAdapterPosition(12).itemView;
        assertEquals(View.GONE, footer.findViewById(R.id.progressBar).getVisibility());
        String all = "30 29 26 23 20 17 15 14 11 8 5 2";
        assertEquals(all, ids(latest.wallpapers));
        // The cache holds exactly the twelve paged so far, in the same order, read back with the
        // Portrait filter and the other arguments empty.
        assertEquals(all, ids(new WallpaperDbHelper(activity).getWallpapersSorted("latest", "", "Portrait", "")));

        // The views and rating sorts show only their first page of six, each in descending order.
        WallpaperFragment2 viewed = openList(activity, 1), rated = openList(activity, 2);
        assertEquals(6, viewed.wallpapers.size());
        assertEquals(6, rated.wallpapers.size());
        assertDescending(viewed.wallpapers, false);
        assertDescending(rated.wallpapers, true);

        goOffline();
        // Offline, a fresh latest list shows all twelve cached wallpapers, not one page.
        assertEquals(all, ids(openList(activity, 0).wallpapers));
        viewed = openList(activity, 1);
        // The views list offline also gets the twelve cached by the latest paging, put in views
        // order.
        assertEquals(12, count(viewed.wallRecycler));
        assertDescending(viewed.wallpapers, false);
        assertDescending(openList(activity, 2).wallpapers, true);
    }

    @Test
    public void aListPagedOnlineShowsTheCacheWhenTheNetworkDrops() {
        MainActivity activity = openMain();
        WallpaperFragment2 viewed = openList(activity, 1);
        viewed.wallRecycler.scrollToPosition(6);
        waitFor(() -> count(viewed.wallRecycler) == 12);                      // page 2 appended
        openList(activity, 0);                                                 // the cache: its first page alone
        // Popping removes the latest list and shows the views list again, still holding the twelve
        // rows it paged from the server.
        activity.getSupportFragmentManager().popBackStackImmediate();
        goOffline();
        viewed.wallRecycler.scrollToPosition(12);
        waitFor(() -> viewed.endReached);
        // Asking for page 3 offline replaced the twelve rows with the cache, which holds only
        // latest's first six, still ordered by views.
        assertEquals(6, count(viewed.wallRecycler));
        assertDescending(viewed.wallpapers, false);
    }

    @Test
    public void colourFilterTogglesColoursAndGoKeepsWallpapersOfThem() {
        MainActivity activity = openMain();
        WallpaperFragment2 list = openList(activity, 0);
        View screen = list.getView();
        tapColours(screen, 0, 1, 1);                                           // Red on, Blue on and off
        RecyclerView strip = screen.findViewById(R.id.rv_wall_colors);
        // Red was tapped once and stays ticked; Blue was tapped twice and is unticked.
        assertEquals(View.VISIBLE, item(strip, 0).findViewById(R.id.iv_color_tick).getVisibility());
        assertEquals(View.GONE, item(strip, 1).findViewById(R.id.iv_color_tick).getVisibility());
        screen.findViewById(R.id.button_colors_go).performClick();
        screen.findViewById(R.id.button_colors_go).performClick();             // again while page 1 loads
        settle();
        // Five, not ten: the second Go while page one was loading did not add the page twice.
        assertEquals(5, count(list.wallRecycler));
        assertEquals("26 20 14 8 2", ids(list.wallpapers));                     // portrait with Red
        for (Wallpaper w : list.wallpapers) assertTrue(w.getColors().contains("Red"));
    }
}
