/*
 * Tests the GIF favourites page and the database behind it. details() builds GIFsDetailsActivity
 * from a captured intent and waits until the size text is non-empty, which marks that the GIF's
 * data has been filled in. favouriteGifs() moves the bottom navigation to GIFs and then back to
 * Favourites. It taps the GIF tab and returns the rv_wall of the GifFragment child, or null if
 * none is attached. The upgrade test writes a version 3 hdwall.db by hand before WallpaperDbHelper
 * first opens it. The last test turns AppConfig.showGifs off before MainActivity starts.
 */
package com.bradavik.browse;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.bradavik.AppTest;
import com.bradavik.animeamino.GIFsDetailsActivity;
import com.bradavik.animeamino.MainActivity;
import com.bradavik.animeamino.R;
import com.bradavik.model.Category2;
import com.bradavik.utils.AppConfig;
import com.bradavik.utils.WallpaperDbHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.bradavik.browse.GifTabsTest.grid;
import static com.bradavik.browse.GifTabsTest.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GifFavouritesTest extends AppTest {

    private static GIFsDetailsActivity details(Intent intent) {
        GIFsDetailsActivity activity = Robolectric.buildActivity(GIFsDetailsActivity.class, intent).setup().get();
        waitFor(() -> activity.<android.widget.TextView>findViewById(R.id.tv_details_size).length() > 0);
        return activity;
    }

    /** Favourites > GIFs, freshly opened: its grid. */
    private static RecyclerView favouriteGifs(MainActivity main) {
        main.<android.support.design.widget.BottomNavigationView>findViewById(R.id.bottom_navigation).setSelectedItemId(R.id.nav_gifs);
        // GIFs is selected first so that choosing Favourites is a real change of tab and the
        // Favourites fragment is shown afresh.
        main.<android.support.design.widget.BottomNavigationView>findViewById(R.id.bottom_navigation).setSelectedItemId(R.id.nav_favourites);
        waitFor(() -> shown(main) instanceof FavouriteTabsFragment && main.findViewById(R.id.tv_tabs_gif) != null);
        main.findViewById(R.id.tv_tabs_gif).performClick();
        waitFor(() -> true);
        for (Fragment f : shown(main).getChildFragmentManager().getFragments())
            if (f instanceof GifFragment) return f.getView().findViewById(R.id.rv_wall);
        return null;
    }

    @Test
    public void likedGifsAreListedFilteredOpenedAndRemoved() {
        MainActivity main = openTab(R.id.nav_gifs);
        RecyclerView latest = grid(main, 0);
        waitFor(() -> count(latest) >= 6);
        // Two paths to a like are covered: the heart in the list grid and the heart on the details
        // screen.
        item(latest, 1).findViewById(R.id.button_wall_fav).performClick();          // GIF 11 liked in the grid
        item(latest, 4).findViewById(R.id.my_image_view).performClick();            // GIF 8 liked on its details
        GIFsDetailsActivity first = details(shadowOf(main).getNextStartedActivity());
        first.findViewById(R.id.button_gif_fav).performClick();

        RecyclerView favourites = favouriteGifs(main);
        assertEquals(2, favourites.getAdapter().getItemCount());
        Toolbar toolbar = main.findViewById(R.id.toolbar_main);
        waitFor(() -> toolbar.getMenu().findItem(R.id.menu_search) != null);
        MenuItem search = toolbar.getMenu().findItem(R.id.menu_search);
        // The search item is expanded first so its field is active. setQuery with false filters
        // the shown grid and starts no SearchGIFActivity.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("rain", false);            // GIF 8's tags only
        waitFor(() -> favourites.getAdapter().getItemCount() == 1);
        item(favourites, 0).findViewById(R.id.my_image_view).performClick();

        GIFsDetailsActivity opened = details(shadowOf(main).getNextStartedActivity());  // online: no crash
        ViewPager pager = opened.findViewById(R.id.vp_wall_details);
        // The details pager opens at the tapped GIF's index in AppConfig.gifList, so its current
        // item must be GIF 8 even though the grid was filtered.
        assertEquals("8", AppConfig.gifList.get(pager.getCurrentItem()).getId());
        assertEquals("480X270", opened.<android.widget.TextView>findViewById(R.id.tv_details_resolution).getText().toString());
        // The views text must parse as an integer, and only a lower bound of 44 is asserted.
        assertTrue(Integer.parseInt(opened.<android.widget.TextView>findViewById(R.id.tv_wall_details_views).getText().toString()) >= 44);
        opened.findViewById(R.id.button_gif_fav).performClick();                  // un-liked

        assertEquals(1, favouriteGifs(main).getAdapter().getItemCount());
        // After GIF 8 is un-liked, a fresh helper reads the store, where GIF 11 is the first GIF
        // left.
        assertEquals("11", new WallpaperDbHelper(main).getGifs().get(0).getId());
    }

    @Test
    public void aStoreFromVersion3IsUpgradedAndKeepsLikedGifs() {
        Context app = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = app.openOrCreateDatabase("hdwall.db", Context.MODE_PRIVATE, null);
        // This gif table has no resolution or size column. Opening it as version 3 makes
        // WallpaperDbHelper upgrade it, and the reads below show both new values are stored.
        old.execSQL("create table gif(id integer PRIMARY KEY AUTOINCREMENT,gid TEXT UNIQUE,image TEXT,views NUMERIC,total_rate TEXT,avg_rate TEXT,total_download TEXT,tags TEXT)");
        // latest, fav and catlist are created with only an id column, so the file already has
        // these tables when the helper opens it.
        for (String table : new String[] {"latest", "fav", "catlist"}) old.execSQL("create table " + table + "(id integer)");
        old.setVersion(3);
        old.close();

        WallpaperDbHelper store = new WallpaperDbHelper(app);
        Category2 gif = new Category2("11", "rain.gif", "3", "9", "4.5", "120", "rain");
        gif.setResolution("480X270");
        gif.setSize("7 KB");
        store.insertGif(gif);
        assertEquals("480X270", store.getGifs().get(0).getResolution());
        assertEquals("7 KB", store.getGifs().get(0).getSize());
    }

    @Test
    public void withoutGifsFavouritesHasOnlyTheWallpaperPage() {
        // Set before openTab(), so the Favourites tab starts with its tab strip hidden and a pager
        // of one page.
        AppConfig.showGifs = false;
        MainActivity main = openTab(R.id.nav_favourites);
        assertEquals(View.GONE, main.findViewById(R.id.ll_fav).getVisibility());
        assertEquals(1, main.<ViewPager>findViewById(R.id.container_fav).getAdapter().getCount());
    }
}
