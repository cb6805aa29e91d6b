package com.bradavik.browse;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.bradavik.AppTest;
import com.bradavik.animeamino.MainActivity;
import com.bradavik.animeamino.R;
import com.bradavik.animeamino.WallPaperDetailsActivity;
import com.bradavik.model.Wallpaper;


import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the browsing tests: Home from MainActivity, taps on lists, the search field. */
abstract class BrowseTestBase extends AppTest {

    /** The search field of the shown screen's options menu (MainActivity's toolbar). */
    static SearchView searchView(MainActivity activity) {
        waitFor(() -> true);
        return (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar_main)).getMenu()
                .findItem(R.id.menu_search).getActionView();
    }

    /** Taps the colour swatches at the given positions (AppConfig.colorList: Red, Blue, Green, Yellow, Black, White). */
    static void tapColours(View screen, int... positions) {
        for (int p : positions) tap((RecyclerView) screen.findViewById(R.id.rv_wall_colors), p);
    }

    static void assertDetailsStarted(Activity from, int pos) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(WallPaperDetailsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(pos, i.getIntExtra("pos", -1));
    }

    /** A wallpaper as the details screen stores it in recent (or a favourite). */
    static Wallpaper wall(String id, String type, String colors, String tags) {
        return new Wallpaper(id, "1", "Nature", "wall_" + id + ".png", "wall_" + id + "_thumb.png", colors,
                "10", "0", "0", "0", tags, type);
    }

    static String ids(List<Wallpaper> walls) {
        StringBuilder sb = new StringBuilder();
        for (Wallpaper w : walls) sb.append(w.getId()).append(' ');
        return sb.toString().trim();
    }
}
