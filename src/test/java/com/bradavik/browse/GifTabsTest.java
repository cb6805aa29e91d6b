/*
 * Tests the three GIF list pages of MainActivity's GIFs tab: lazy loading, paging on scroll, tab
 * highlighting, the offline cache and search. grid() finds the child fragment whose pos argument
 * matches and returns its rv_wall, or null while that page has no view. item() waits until a
 * position is bound and returns its row view, and GifFavouritesTest reuses both. accent() maps a
 * tab to 1 when its text colour equals colorAccent and to 0 otherwise, so the three tabs read as a
 * string such as 010.
 */
package com.bradavik.browse;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.bradavik.AppTest;
import com.bradavik.animeamino.GIFsDetailsActivity;
import com.bradavik.animeamino.MainActivity;
import com.bradavik.animeamino.R;
import com.bradavik.animeamino.SearchGIFActivity;
import com.bradavik.utils.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class GifTabsTest extends AppTest {

    /** The grid of the GIF list page for sort mode pos. */
    public static RecyclerView grid(MainActivity activity, int pos) {
        // Fragments without a view are skipped, because the pager can hold a page's fragment
        // before its view exists, and then no grid can be returned.
        for (Fragment f : shown(activity).getChildFragmentManager().getFragments())
            if (f.getArguments().getInt("pos") == pos && f.getView() != null)
                return f.getView().findViewById(R.id.rv_wall);
        return null;
    }

    public static View item(RecyclerView grid, int pos) {
        // A row has a view holder only after layout, so the position is polled until
        // findViewHolderForAdapterPosition stops returning null.
        waitFor(() -> grid.findViewHolderForAdapterPosition(pos) != null);
        return grid.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static int accent(TextView tab) {
        return tab.getCurrentTextColor() == tab.getResources().getColor(R.color.colorAccent) ? 1 : 0;
    }

    @Test
    public void tabsLoadPagesOnShowAppendOnScrollAndHighlightFollows() {
        MainActivity activity = openTab(R.id.nav_gifs);
        waitFor(() -> count(grid(activity, 0)) >= 6);
        // The Popular page already has a grid but no adapter, so its load waits until the page is
        // shown.
        assertNull(grid(activity, 1).getAdapter());           // not loaded before it is shown

        RecyclerView latest = grid(activity, 0);
        latest.scrollToPosition(latest.getAdapter().getItemCount() - 1);
        waitFor(() -> count(latest) == 12);                   // page 2 appended
        latest.scrollToPosition(latest.getAdapter().getItemCount() - 1);
        // Position 12 is the row after the 12 GIFs, holding the progress bar. When that bar goes
        // GONE, loading has ended.
        View footer = item(latest, 12).findViewById(R.id.progressBar);
        waitFor(() -> footer.getVisibility() == View.GONE);   // page 3 is empty: loading ends
        assertEquals(12, count(latest));

        TextView[] tabs = {activity.findViewById(R.id.tv_gif_latest),
                activity.findViewById(R.id.tv_gif_popular), activity.findViewById(R.id.tv_gif_rated)};
        ViewPager pager = activity.findViewById(R.id.container_gifs);
        // Tapping a tab moves the pager, and swiping the pager moves the highlight. The accent
        // strings check that exactly one tab is highlighted each time.
        tabs[1].performClick();                               // tapped
        waitFor(() -> count(grid(activity, 1)) >= 6);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("010", "" + accent(tabs[0]) + accent(tabs[1]) + accent(tabs[2]));
        pager.setCurrentItem(2);                              // swiped
        waitFor(() -> count(grid(activity, 2)) >= 6);
        assertEquals("001", "" + accent(tabs[0]) + accent(tabs[1]) + accent(tabs[2]));
    }

    @Test
    public void offlineShowsTheCachedGifs() {
        MainActivity activity = openTab(R.id.nav_gifs);
        waitFor(() -> count(grid(activity, 0)) >= 6);
        RecyclerView latest = grid(activity, 0);
        item(latest, 2).findViewById(R.id.button_wall_fav).performClick(); // cached on like
        latest.scrollToPosition(6);
        waitFor(() -> count(latest) == 12);                   // page 2 appended
        goOffline();
        // Offline, the next load reads the cache, which then holds only the GIF liked above, so
        // the grid shrinks from 12 rows to 1.
        latest.scrollToPosition(12);                          // the next load reads the cache
        waitFor(() -> count(latest) == 1);
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        // Moving to Favourites and back shows the GIFs tab again, and its first page loads the
        // single cached GIF from the cache.
        navigation.setSelectedItemId(R.id.nav_favourites);
        navigation.setSelectedItemId(R.id.nav_gifs);
        waitFor(() -> count(grid(activity, 0)) == 1);
        item(grid(activity, 0), 0).findViewById(R.id.my_image_view).performClick();
        assertEquals("10", AppConfig.gifList.get(0).getId()); // newest is 12, so position 2 is 10
    }

    @Test
    public void searchFromGifsTabOpensResultsAndTheTappedGif() {
        MainActivity activity = openTab(R.id.nav_gifs);
        Toolbar toolbar = activity.findViewById(R.id.toolbar_main);
        waitFor(() -> toolbar.getMenu().findItem(R.id.menu_search) != null);
        ((SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery("rain", true);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchGIFActivity.class.getName(), intent.getComponent().getClassName());

        SearchGIFActivity search = Robolectric.buildActivity(SearchGIFActivity.class, intent).setup().get();
        RecyclerView results = search.findViewById(R.id.rv_wall_by_cat);
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 3); // GIFs 8, 6, 3
        item(results, 1).findViewById(R.id.my_image_view).performClick();
        Intent details = shadowOf(search).getNextStartedActivity();
        assertEquals(GIFsDetailsActivity.class.getName(), details.getComponent().getClassName());
        // pos indexes AppConfig.gifList, which the results screen fills from its results. Position
        // 1 of 8, 6, 3 must therefore be GIF 6.
        assertEquals("6", AppConfig.gifList.get(details.getIntExtra("pos", -1)).getId());
    }
}
