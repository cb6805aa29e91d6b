/*
 * Checks that the About screen fills its rows from the server when online and from the saved copy
 * when offline, and that blank values keep their rows hidden. The first test opens the screen
 * online, then clears AppConfig.settings and changes adFrequency before reopening offline. The
 * offline asserts can then pass only if the activity reloads both values from local storage. The
 * second test saves a settings object with blank fields through WallpaperDbHelper.saveAbout and
 * reads it back offline.
 */
package com.bradavik.animeamino;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavik.AppTest;
import com.bradavik.model.AboutInfo;
import com.bradavik.utils.AppConfig;
import com.bradavik.utils.WallpaperDbHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutActivityTest extends AppTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Used for both the online and offline runs, so both must show the same texts, the four detail
     * rows, the description in the WebView and a drawn logo.
     */
    private static void assertShowsStandInDetails(AboutActivity about) {
        assertEquals("Anime Amino", text(about, R.id.textView_about_appname));
        assertEquals("1.0.3", text(about, R.id.textView_about_appversion));
        assertEquals("support@example.com", text(about, R.id.textView_about_email));
        assertEquals("https://www.example.com", text(about, R.id.textView_about_site));
        assertEquals("Bradavik Studio", text(about, R.id.textView_about_company));
        assertEquals("+1 555 0100", text(about, R.id.textView_about_contact));
        for (int row : new int[]{R.id.ll_email, R.id.ll_website, R.id.ll_company, R.id.ll_contact}) {
            assertEquals(View.VISIBLE, about.findViewById(row).getVisibility());
        }
        assertTrue(shadowOf((WebView) about.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data
                .contains("<p><b>Anime Amino</b> brings you HD anime wallpapers and GIFs.</p>"));
        ImageView logo = about.findViewById(R.id.imageView_about_logo);
        // The logo loads asynchronously, so its visibility is checked only after a drawable has
        // arrived.
        waitFor(() -> logo.getDrawable() != null);
        assertEquals(View.VISIBLE, logo.getVisibility());
    }

    @Test
    public void showsDetailsOnlineAndTheSavedOnesOffline() {
        AboutActivity online = Robolectric.buildActivity(AboutActivity.class).setup().get();
        waitFor(() -> !text(online, R.id.textView_about_appversion).isEmpty()); // the layout already shows the app name
        assertShowsStandInDetails(online);
        assertEquals(3, AppConfig.adFrequency);

        goOffline();
        // With the in-memory settings gone and adFrequency set to 5, the 3 expected below can only
        // come from the saved copy.
        AppConfig.settings = null;
        AppConfig.adFrequency = 5;
        AboutActivity offline = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertShowsStandInDetails(offline);
        assertEquals(3, AppConfig.adFrequency);
    }

    @Test
    public void blankValuesKeepTheirRowsHidden() {
        // Both empty and single-space values are passed, so whitespace-only values must count as
        // blank too.
        AppConfig.settings = new AboutInfo("Anime Amino", " ", "", "1.0", "", " ", "", "", "", "");
        // Persisted here so the offline activity reads these values instead of the server's.
        new WallpaperDbHelper(org.robolectric.RuntimeEnvironment.getApplication()).saveAbout();
        goOffline();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Anime Amino", text(about, R.id.textView_about_appname));
        for (int row : new int[]{R.id.ll_email, R.id.ll_website, R.id.ll_company, R.id.ll_contact,
                R.id.imageView_about_logo}) {
            // Every detail row and the logo must be GONE, while the name row above still shows its
            // text.
            assertEquals(View.GONE, about.findViewById(row).getVisibility());
        }
    }
}
