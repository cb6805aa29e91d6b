package com.bradavik.animeamino;

import android.support.design.widget.BottomNavigationView;

import com.bradavik.AppTest;
import com.bradavik.browse.CategoryFragment;
import com.bradavik.browse.FavouriteTabsFragment;
import com.bradavik.browse.GifTabsFragment;
import com.bradavik.browse.HomeFragment;

import org.junit.Test;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    @Test
    public void startsOnHomeAndNavigatesToEachTab() {
        MainActivity activity = openMain();
        assertTrue(shown(activity) instanceof HomeFragment);

        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        Class<?>[] expected = {CategoryFragment.class, GifTabsFragment.class, FavouriteTabsFragment.class, HomeFragment.class};
        int[] items = {R.id.nav_categories, R.id.nav_gifs, R.id.nav_favourites, R.id.nav_home};
        for (int i = 0; i < items.length; i++) {
            navigation.setSelectedItemId(items[i]);
            waitFor(() -> true);
            assertEquals(expected[i], shown(activity).getClass());
            assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        }

        activity.findViewById(R.id.tv_about).performClick();
        assertEquals(AboutActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
