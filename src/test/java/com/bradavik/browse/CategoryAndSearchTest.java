/*
 * Drives MainActivity under Robolectric to check the categories grid, the wallpapers of one
 * category and the wallpaper search. categories() and byCategory() wait until the shown fragment
 * has its adapter. byCategory() then scrolls to the last item and waits for reachedEnd, so the
 * list it returns holds every page. submit() sends a query and checks that SearchWallActivity was
 * started. It builds that activity from the captured intent and waits for its progress bar to
 * leave VISIBLE. Each test moves through one screen's state, so the order of taps, back-stack pops
 * and goOffline() matters.
 */
package com.bradavik.browse;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.bradavik.animeamino.MainActivity;
import com.bradavik.animeamino.R;
import com.bradavik.animeamino.SearchWallActivity;
import com.bradavik.model.Wallpaper;
import com.bradavik.utils.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CategoryAndSearchTest extends BrowseTestBase {

    private static CategoryFragment categories(MainActivity activity) {
        // Both checks are needed: the fragment can be shown before its adapter is set, and reading
        // grid.adapter then would throw a NullPointerException.
        waitFor(() -> shown(activity) instanceof CategoryFragment && ((CategoryFragment) shown(activity)).adapter != null);
        return (CategoryFragment) shown(activity);
    }

    /** The category's wallpapers once all pages are loaded (scrolled to the end until an empty page). */
    private static WallByCatFragment byCategory(MainActivity activity) {
        waitFor(() -> shown(activity) instanceof WallByCatFragment && ((WallByCatFragment) shown(activity)).wallAdapter != null);
        WallByCatFragment f = (WallByCatFragment) shown(activity);
        // Scrolling to the last position starts the next page's load. reachedEnd is then awaited,
        // so the wallpapers list is read only after paging stops.
        f.wallRecycler.scrollToPosition(f.wallAdapter.getItemCount() - 1);
        waitFor(() -> f.reachedEnd);
        return f;
    }

    @Test
    public void categoriesShowCountsFilterByTitleAndOpenTheirWallpapersOnlineAndOffline() {
        MainActivity activity = openMain();
        navigate(activity, R.id.nav_categories);
        CategoryFragment grid = categories(activity);
        assertEquals(4, grid.adapter.getItemCount());
        // Position 3 is City Lights, and its number text shows the count of its wallpapers.
        View cell = item(grid.recyclerView, 3);
        assertEquals("City Lights", ((TextView) cell.findViewById(R.id.tv_cat_title)).getText().toString());
        assertEquals("Items (4)", ((TextView) cell.findViewById(R.id.tv_cat_number)).getText().toString());                   // portrait: 14 15 23 30

        tap(grid.recyclerView, 1);
        WallByCatFragment anime = byCategory(activity);
        assertEquals("Anime", activity.getSupportActionBar().getTitle());
        assertEquals("26 11 2", ids(anime.wallpapers));                               // page 2 was empty
        // Popping the category list brings the same grid fragment back, so the search field below
        // filters that grid.
        activity.getSupportFragmentManager().popBackStackImmediate();

        SearchView search = searchView(activity);
        search.setIconified(false);
        // Passing false only filters the shown grid in place. Matching must ignore case, since
        // CITY is expected to keep City Lights.
        search.setQuery("CITY", false);
        waitFor(() -> grid.adapter.getItemCount() == 1);
        tap(grid.recyclerView, 0);
        WallByCatFragment city = byCategory(activity);
        assertEquals("4", city.getArguments().getString("cid"));
        assertEquals("30 23 15 14", ids(city.wallpapers));
        // Position 5 is White. Go then filters the loaded category list, and of 30 23 15 14 only
        // 30 is expected to drop out.
        tapColours(city.getView(), 5);                                                // White
        city.getView().findViewById(R.id.button_colors_go).performClick();
        waitFor(() -> city.wallpapers.size() == 3);
        assertEquals("23 15 14", ids(city.wallpapers));

        // The test goes offline and reopens Categories. The grid still has four items, and City
        // Lights shows the White-filtered three, so its cache holds the last load, not the full
        // category.
        goOffline();
        navigate(activity, R.id.nav_categories);
        CategoryFragment cached = categories(activity);
        assertEquals(4, cached.adapter.getItemCount());
        tap(cached.recyclerView, 3);
        assertEquals("23 15 14", ids(byCategory(activity).wallpapers));              // the cache of the last load
    }

    /** Submits q in the search field of the shown screen and opens the SearchWallActivity it starts. */
    private static SearchWallActivity submit(MainActivity activity, String q) {
        // Passing true submits the query, so MainActivity starts SearchWallActivity instead of
        // filtering. Robolectric only records that intent, so the activity is built by hand below.
        searchView(activity).setQuery(q, true);
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchWallActivity.class.getName(), i.getComponent().getClassName());
        SearchWallActivity search = Robolectric.buildActivity(SearchWallActivity.class, i).setup().get();
        // Results are read only once the progress bar is no longer VISIBLE, which marks the search
        // load as done.
        waitFor(() -> search.findViewById(R.id.pb_wallcat).getVisibility() != View.VISIBLE);
        assertEquals(q, ((Toolbar) search.findViewById(R.id.toolbar_wall_by_cat)).getTitle());
        return search;
    }

    @Test
    public void searchFromHomeListsAndCategoriesShowsMatchesOfTheType() {
        MainActivity activity = openMain();
        SearchWallActivity search = submit(activity, "naruto");
        RecyclerView results = search.findViewById(R.id.rv_wall_by_cat);
        assertEquals(3, results.getAdapter().getItemCount());
        item(results, 1).findViewById(R.id.my_image_view).performClick();
        assertDetailsStarted(search, 1);
        // Tapping a result copies all three results into AppConfig.wallpaperList, and the details
        // intent carries the tapped index into that list.
        assertEquals("26 11 2", ids(AppConfig.wallpaperList));
        for (Wallpaper w : AppConfig.wallpaperList) assertEquals("Portrait", w.getType());
        View screen = search.getWindow().getDecorView();
        tapColours(screen, 4);                                                        // Black
        screen.findViewById(R.id.button_colors_go).performClick();
        // The second Go is sent while the first filter is still loading. After settle() exactly 2
        // Black results remain, so the double tap neither duplicates nor drops items.
        screen.findViewById(R.id.button_colors_go).performClick();                   // again while it loads
        settle();
        assertEquals(2, results.getAdapter().getItemCount());

        assertEquals(View.VISIBLE, submit(activity, "zzz").findViewById(R.id.tv_empty_wallcat).getVisibility());

        // Search is also checked from the Latest list and from a category list. After popping back
        // to Home, the first category row opens a list that must finish loading before the query
        // is sent.
        activity.findViewById(R.id.button_latest_all).performClick();
        waitFor(() -> shown(activity) instanceof WallpaperFragment2);
        submit(activity, "rain");
        activity.getSupportFragmentManager().popBackStackImmediate();
        tap((RecyclerView) activity.findViewById(R.id.rv_home_cat), 0);
        byCategory(activity);
        RecyclerView found = submit(activity, "forest").findViewById(R.id.rv_wall_by_cat);
        assertEquals(2, found.getAdapter().getItemCount());                          // portrait 8 and 17
    }
}
