/*
 * Checks that likes made on Home rows, the featured pager, the Latest grid and the Favourites page
 * are stored through WallpaperDbHelper. The liked wallpapers then appear on the Favourites
 * Wallpapers page, filtered by wallpaper type, by colour and by search. The store is seeded before
 * openMain(): one Portrait recent entry and one Landscape favourite, which the Portrait page must
 * not list. favourites() selects Favourites in the bottom navigation and returns the
 * WallpaperFragment among the tab fragment's children, failing the test if there is none.
 */
package com.bradavik.browse;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.bradavik.animeamino.MainActivity;
import com.bradavik.animeamino.R;
import com.bradavik.utils.AppConfig;
import com.bradavik.utils.WallpaperDbHelper;
import com.like.LikeButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FavouriteWallpapersTest extends BrowseTestBase {

    /**
     * Each click toggles the like, so a second click on the same cell un-likes it.
     */
    private static void like(View cell, int id) {
        ((LikeButton) cell.findViewById(id)).performClick();
    }

    /** The Wallpapers page of Favourites, opened from the bottom navigation. */
    private static WallpaperFragment favourites(MainActivity activity) {
        navigate(activity, R.id.nav_favourites);
        waitFor(() -> shown(activity) instanceof FavouriteTabsFragment && shown(activity).getView() != null);
        for (Fragment f : shown(activity).getChildFragmentManager().getFragments())
            if (f instanceof WallpaperFragment) return (WallpaperFragment) f;
        throw new AssertionError("no wallpaper page");
    }

    @Test
    public void likedWallpapersOfTheTypeAreListedSearchableAndUnlikingRemovesThem() {
        WallpaperDbHelper db = new WallpaperDbHelper(RuntimeEnvironment.getApplication());
        db.addToRecent(wall("30", "Portrait", "Black", "street"));
        db.insertFavorite(wall("1", "Landscape", "Green", "sunset"));   // another type
        MainActivity activity = openMain();
        RecyclerView latest = activity.findViewById(R.id.rv_home_latest);
        // The first featured page is found by the tag the pager puts on each page view, not by its
        // place in the view tree.
        View page = ((ViewPager) activity.findViewById(R.id.infinitViewPager)).findViewWithTag("ENCHANTED_VIEWPAGER_POSITION0");
        like(item(latest, 0), R.id.button_home_fav);                                     // 30
        like(page, R.id.button_pager_fav);                                                // 20
        like(item((RecyclerView) activity.findViewById(R.id.rv_home_popular), 0), R.id.button_home_fav); // 8
        // isFavorite reads the database, so each like must reach the store at once, not on leaving
        // the screen.
        assertTrue(db.isFavorite("30") && db.isFavorite("20") && db.isFavorite("8"));
        like(item(latest, 0), R.id.button_home_fav);                                     // un-liked in a row
        like(page, R.id.button_pager_fav);                                                // and on the featured page
        assertFalse(db.isFavorite("30") || db.isFavorite("20"));
        assertEquals("30", ids(db.getRecentWallpapers("Portrait", "", "10")));           // recent is left alone

        activity.findViewById(R.id.button_latest_all).performClick();
        // Six cells must be bound before positions 2 and 5 can be fetched from the grid.
        waitFor(() -> shown(activity) instanceof WallpaperFragment2 && count(((WallpaperFragment2) shown(activity)).wallRecycler) == 6);
        RecyclerView grid = ((WallpaperFragment2) shown(activity)).wallRecycler;
        like(item(grid, 2), R.id.button_wall_fav);                                       // 26
        like(item(grid, 5), R.id.button_wall_fav);                                       // 17
        like(item(grid, 5), R.id.button_wall_fav);                                       // 17 un-liked in a grid

        WallpaperFragment fav = favourites(activity);
        // Only 8 and 26 remain: 30, 20 and 17 were un-liked, and favourite 1 is Landscape while
        // the shown type is Portrait.
        assertEquals("8 26", ids(fav.wallpapers));
        View screen = fav.getView();
        tapColours(screen, 1);                                                            // Blue
        screen.findViewById(R.id.button_colors_go).performClick();
        assertEquals("26", ids(fav.wallpapers));
        // Tapping the same swatch again deselects Blue, so Go with no colour brings back both
        // favourites.
        tapColours(screen, 1);
        screen.findViewById(R.id.button_colors_go).performClick();
        assertEquals("8 26", ids(fav.wallpapers));

        SearchView search = searchView(activity);
        search.setIconified(false);
        search.setQuery("NARUTO", false);                                                 // tags of 26
        waitFor(() -> fav.adapter.getItemCount() == 1);
        item(fav.recyclerView, 0).findViewById(R.id.my_image_view).performClick();
        // The grid is filtered down to one cell, yet the intent's pos is 1 and wallpaperList holds
        // both favourites. The tap is therefore resolved against the full list.
        assertDetailsStarted(activity, 1);                                                 // its place in the full list
        assertEquals("8 26", ids(AppConfig.wallpaperList));
        like(item(fav.recyclerView, 0), R.id.button_wall_fav);                            // un-liked in Favourites
        // favourites() navigates again, so the page reloads from the store and shows only 8.
        assertEquals("8", ids(favourites(activity).wallpapers));
    }
}
