/*
 * Checks MainActivity's bottom navigation and the action-bar title after going back. The first
 * test switches to each tab and back to Home, asserting that exactly one fragment remains after
 * every switch, then opens About. The second test goes from Home into Latest and from Categories
 * into a category. Each time it checks that back restores the title of the screen it returns to.
 */
package com.bradavik.animeamino;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bradavik.AppTest;
import com.bradavik.browse.CategoryFragment;
import com.bradavik.browse.FavouriteTabsFragment;
import com.bradavik.browse.GifTabsFragment;
import com.bradavik.browse.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    @Test
    public void startsOnHomeAndNavigatesToEachTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(activity) instanceof HomeFragment);
        // Home's content must be visible before the tab switches start.
        waitFor(() -> activity.findViewById(R.id.ll_main_home).getVisibility() == View.VISIBLE);

        // switched before Home's wall-type tooltip is due
        Class<?>[] expected = {CategoryFragment.class, GifTabsFragment.class, FavouriteTabsFragment.class, HomeFragment.class};
        int[] items = {R.id.nav_categories, R.id.nav_gifs, R.id.nav_favourites, R.id.nav_home};
        for (int i = 0; i < items.length; i++) {
            navigate(activity, items[i]);
            assertEquals(expected[i], shown(activity).getClass());
            // One fragment after each switch means the new tab replaced the previous one instead
            // of being added over it.
            assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        }
        homeShown(activity);

        activity.findViewById(R.id.tv_about).performClick();
        assertEquals(AboutActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backShowsTheTitleOfTheScreenItReturnsTo() {
        MainActivity activity = openMain();
        // Opening Latest from Home changes the action-bar title, which back must then reset.
        activity.findViewById(R.id.button_latest_all).performClick();
        waitFor(() -> true);
        assertEquals("Latest", activity.getSupportActionBar().getTitle());
        activity.onBackPressed();
        assertEquals("Home", activity.getSupportActionBar().getTitle());

        navigate(activity, R.id.nav_categories);
        RecyclerView grid = activity.findViewById(R.id.rv_cat);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        // The tapped category's name becomes the title, and back must restore the Categories
        // title.
        tap(grid, 1);
        assertEquals("Anime", activity.getSupportActionBar().getTitle());
        activity.onBackPressed();
        assertEquals("Categories", activity.getSupportActionBar().getTitle());
    }
}
