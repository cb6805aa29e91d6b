/*
 * Exercises WallPaperDetailsActivity over the latest portrait wallpapers: opening at a position,
 * view counting, tags, favourites, setting a wallpaper, download and share, rating and reporting.
 * Each test first fills AppConfig.wallpaperList with loadLatestPortrait, because the activity is
 * started with only a "pos" extra into that shared list. checkShown compares the screen with the
 * list item and with the first row of the recent wallpapers stored by WallpaperDbHelper.
 * RecordingWallpaperManager replaces WallpaperManager in the one test that sets a wallpaper,
 * keeping the last bitmap in a static field the test polls.
 */
package com.bradavik.animeamino;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bradavik.AppTest;
import com.bradavik.callback.WallpaperListLoadListener;
import com.bradavik.model.Banner;
import com.bradavik.model.Wallpaper;
import com.bradavik.network.WallpaperListTask;
import com.bradavik.utils.ApiClient;
import com.bradavik.utils.AppConfig;
import com.bradavik.utils.WallpaperDbHelper;
import com.like.LikeButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WallPaperDetailsActivityTest extends AppTest {

    /** Records what reaches WallpaperManager (Robolectric's own shadow does not load on android-all 15). */
    @Implements(WallpaperManager.class)
    public static class RecordingWallpaperManager {
        /**
         * Volatile so the polling test thread sees a bitmap written from another thread; tests
         * reset it to null before each expected call.
         */
        static volatile Bitmap bitmap;

        @Implementation
        protected void setBitmap(Bitmap bitmap) {
            // Only records the bitmap; no wallpaper is changed.
            RecordingWallpaperManager.bitmap = bitmap;
        }
    }

    /** Fills AppConfig.wallpaperList as the lists do: the stand-in's latest portrait wallpapers. */
    private static void loadLatestPortrait() {
        // onEmpty does nothing, so the wait below ends only on a non-empty result.
        ArrayList<Wallpaper> loaded = new ArrayList<>();
        new WallpaperListTask(new WallpaperListLoadListener() {
            @Override
            public void onLoaded(String ok, ArrayList<Wallpaper> wallpapers) {
                loaded.addAll(wallpapers);
            }

            @Override
            public void onEmpty() {
            }
        }, new ApiClient(RuntimeEnvironment.getApplication()).buildRequest("get_latest", 1, "", "Portrait",
                "", "", "", "", "", "", "", "", "", "")).execute();
        waitFor(() -> !loaded.isEmpty());
        // Added only after loading has finished, so the activity never sees a half-filled list;
        // addAll appends, hence the clear before reloading in the rating test.
        AppConfig.wallpaperList.addAll(loaded);
    }

    private static WallPaperDetailsActivity start(int pos) {
        // Only the position is passed; the activity looks up the wallpaper in
        // AppConfig.wallpaperList.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallPaperDetailsActivity.class).putExtra("pos", pos);
        return Robolectric.buildActivity(WallPaperDetailsActivity.class, intent).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Texts of the snackbars in the activity's window. */
    private static List<String> snackbars(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * Depth first, collecting every snackbar text so a test can check that one message is among
     * several.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getId() == android.support.design.R.id.snackbar_text)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }

    private static void checkShown(WallPaperDetailsActivity activity, Wallpaper wallpaper, int views) {
        // The views text is polled because it changes once the server answers; callers pass the
        // list's count plus one, since opening the wallpaper counts a view.
        waitFor(() -> text(activity, R.id.tv_wall_details_views).equals(String.valueOf(views)));
        assertEquals(wallpaper.getCname(), text(activity, R.id.tv_details_cat));
        assertEquals(Float.parseFloat(wallpaper.getAvgRate()),
                ((RatingBar) activity.findViewById(R.id.rating_wall_details)).getRating(), 0.25f);
        RecyclerView tags = activity.findViewById(R.id.rv_tags);
        List<String> shown = new ArrayList<>();
        // Reads only the attached tag views, in order, and they must equal the comma-split tags,
        // e.g. "a,b" must show a then b.
        for (int i = 0; i < tags.getChildCount(); i++)
            shown.add(text(tags.getChildAt(i), R.id.tv_tags));
        assertEquals(Arrays.asList(wallpaper.getTags().split(",")), shown);
        // the fetched stats are on screen and in the recent row, which lists this wallpaper first
        Wallpaper recent;
        // Try-with-resources closes the helper after its single query.
        try (WallpaperDbHelper store = new WallpaperDbHelper(activity)) {
            recent = store.getRecentWallpapers("Portrait", "", "1").get(0);
        }
        assertEquals(wallpaper.getId(), recent.getId());
        assertEquals(String.valueOf(views), recent.getViews());
        assertEquals(recent.getTotalDownload(), text(activity, R.id.tv_wall_details_downloads));
        // The resolution must be digits, an X and digits, such as 720X1280.
        assertTrue(recent.getRes().matches("\\d+X\\d+"));
        assertEquals(recent.getRes(), text(activity, R.id.tv_details_resolution));
        assertEquals(recent.getSize(), text(activity, R.id.tv_details_size));
    }

    @Test
    public void opensAtPosCountsEachShownWallpaperAndTagsOpenTheSearch() {
        loadLatestPortrait();
        Wallpaper first = AppConfig.wallpaperList.get(1), second = AppConfig.wallpaperList.get(2);
        // Parsed before opening, since each opening raises the count by one.
        int firstViews = Integer.parseInt(first.getViews()), secondViews = Integer.parseInt(second.getViews());
        WallPaperDetailsActivity activity = start(1);
        ViewPager pager = activity.findViewById(R.id.vp_wall_details);
        assertEquals(1, pager.getCurrentItem());
        checkShown(activity, first, firstViews + 1);

        // Moving to the next page counts a view for that wallpaper too and refreshes the details
        // for it.
        pager.setCurrentItem(2);
        checkShown(activity, second, secondViews + 1);

        RecyclerView tags = activity.findViewById(R.id.rv_tags);
        View tag = tags.getChildAt(1);
        // A down and an up event 50 ms apart at the centre of the second tag reach the list
        // through its touch handling, as a real tap would.
        float x = tag.getLeft() + tag.getWidth() / 2f, y = tag.getTop() + tag.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        tags.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        tags.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(SearchWallActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The query is the text of the tag that was tapped.
        assertEquals(second.getTags().split(",")[1], AppConfig.searchQuery);
    }

    @Test
    public void likeSavesTheFavouriteUnlikeRemovesItAndEachPageShowsItsState() {
        loadLatestPortrait();
        WallPaperDetailsActivity activity = start(3);
        String id = AppConfig.wallpaperList.get(3).getId();
        LikeButton like = activity.findViewById(R.id.button_gif_fav);
        ViewPager pager = activity.findViewById(R.id.vp_wall_details);
        // The button starts unliked because the wallpaper at position 3 is not yet a favourite.
        assertFalse(like.isLiked());
        like.performClick();
        WallpaperDbHelper store = new WallpaperDbHelper(activity);
        assertTrue(store.isFavorite(id));
        // One like button serves all pages and is reset for each page from the stored favourite
        // state.
        pager.setCurrentItem(4);
        assertFalse(like.isLiked());
        pager.setCurrentItem(3);
        assertTrue(like.isLiked());
        like.performClick();
        assertFalse(store.isFavorite(id));
        store.close();
    }

    @Test
    @Config(shadows = RecordingWallpaperManager.class)
    public void setAsWallpaperFromTheButtonAndTheMenu() {
        // Cleared because the static field could still hold a bitmap from an earlier call.
        RecordingWallpaperManager.bitmap = null;
        loadLatestPortrait();
        WallPaperDetailsActivity activity = start(5);
        activity.findViewById(R.id.ll_setas).performClick();
        waitFor(() -> RecordingWallpaperManager.bitmap != null);
        // the stand-in draws wallpaper 17 (720x1280) as 90x160, its thumbnail at half that size
        assertEquals(160, RecordingWallpaperManager.bitmap.getHeight());
        // The confirmation snackbar appears once the wallpaper has been set.
        waitFor(() -> snackbars(activity).contains(activity.getString(R.string.wallpaper_set)));

        // Cleared again so the wait below shows that the menu item set the wallpaper on its own.
        RecordingWallpaperManager.bitmap = null;
        Toolbar toolbar = activity.findViewById(R.id.toolbar_wall_details);
        MenuItem setWall = toolbar.getMenu().findItem(R.id.menu_setwall);
        assertTrue(setWall.isVisible());
        // Calls the menu handler directly instead of clicking through the toolbar.
        activity.onOptionsItemSelected(setWall);
        waitFor(() -> RecordingWallpaperManager.bitmap != null);
    }

    @Test
    public void downloadSavesOnceAndIsCountedAndShareSendsTheFile() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        loadLatestPortrait();
        WallPaperDetailsActivity activity = start(4);
        Wallpaper wallpaper = AppConfig.wallpaperList.get(4);
        // Waits for the size so the download count read next is the fetched one.
        waitFor(() -> !text(activity, R.id.tv_details_size).isEmpty());
        int downloads = Integer.parseInt(text(activity, R.id.tv_wall_details_downloads));

        activity.findViewById(R.id.ll_download).performClick();
        waitFor(() -> snackbars(activity).contains(activity.getString(R.string.wallpaper_saved)));
        // Saved in a folder named after the app, using the wallpaper's image name as the file
        // name.
        File file = new File(new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name)), wallpaper.getImage());
        assertTrue(file.length() > 0);
        waitFor(() -> text(activity, R.id.tv_wall_details_downloads).equals(String.valueOf(downloads + 1)));

        // A second click finds the file and only shows the already-saved message.
        activity.findViewById(R.id.ll_download).performClick();
        waitFor(() -> snackbars(activity).contains(activity.getString(R.string.wallpaper_already_saved)));

        activity.findViewById(R.id.ll_share).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The started activity is a chooser; the send intent is carried inside its EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Compared with FileProvider's own URI for the same file, so both the authority and the
        // path must match.
        assertEquals(FileProvider.getUriForFile(activity, "com.bradavik.animeamino.fileprovider", file),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(activity.getString(R.string.share_wallpaper), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static Dialog openRating(WallPaperDetailsActivity activity) {
        activity.findViewById(R.id.ll_rate).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void rateRefusesZeroSendsOnceAndARepeatKeepsTheFirstRating() {
        loadLatestPortrait();
        WallPaperDetailsActivity activity = start(1);
        Dialog dialog = openRating(activity);
        View view = dialog.getWindow().getDecorView();
        waitFor(() -> text(view, R.id.tv_rate_dialog).equals(activity.getString(R.string.rate_this_wallpaper)));
        RatingBar bar = dialog.findViewById(R.id.rating_add);
        // A zero rating is refused with a toast, and the dialog stays open.
        bar.setRating(0);
        dialog.findViewById(R.id.button_submit_rating).performClick();
        assertEquals(activity.getString(R.string.enter_rating), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        bar.setRating(4);
        dialog.findViewById(R.id.button_submit_rating).performClick();
        waitFor(() -> !dialog.isShowing());
        assertTrue(snackbars(activity).contains("Thanks for rating"));
        // After rating, the details bar shows the submitted value.
        assertEquals(4f, ((RatingBar) activity.findViewById(R.id.rating_wall_details)).getRating(), 0f);

        // a later visit from the list shows the new average and gets this device's rating from the
        // server, which refuses a repeat
        AppConfig.wallpaperList.clear();
        loadLatestPortrait();
        WallPaperDetailsActivity again = start(1);
        RatingBar average = again.findViewById(R.id.rating_wall_details);
        // Saved so the refused repeat can be shown to leave the average unchanged.
        float shown = average.getRating();
        Dialog second = openRating(again);
        View secondView = second.getWindow().getDecorView();
        waitFor(() -> text(secondView, R.id.tv_rate_dialog).equals(activity.getString(R.string.thanks_for_rating)));
        RatingBar secondBar = second.findViewById(R.id.rating_add);
        // The dialog opens with this device's earlier rating already filled in.
        assertEquals(4f, secondBar.getRating(), 0f);
        secondBar.setRating(2);
        second.findViewById(R.id.button_submit_rating).performClick();
        waitFor(() -> !second.isShowing());
        // The refusal snackbar is matched by part of its text.
        assertTrue(snackbars(again).stream().anyMatch(t -> t.contains("already")));
        assertEquals(shown, average.getRating(), 0f);
    }

    @Test
    public void reportNeedsTextAndLoginThenReachesTheServer() {
        loadLatestPortrait();
        WallPaperDetailsActivity activity = start(0);
        activity.findViewById(R.id.fav_report).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        View submit = sheet.findViewById(R.id.button_report_submit);
        // Counted first so only reports from this test's taps are measured.
        int before = server.reports().size();
        submit.performClick();
        assertEquals(activity.getString(R.string.enter_report), ShadowToast.getTextOfLatestToast());

        ((EditText) sheet.findViewById(R.id.et_report)).setText("Wrong category");
        submit.performClick(); // not logged in: the login is asked for and nothing is sent
        waitFor(() -> true);
        assertEquals(before, server.reports().size());

        // Setting isRated and a user directly replaces the login step, so the same sheet can now
        // send.
        AppConfig.isRated = true;
        // Id "1" is what must arrive as user_id below.
        AppConfig.user = new Banner("1", "Test User", "user@example.com", "");
        submit.performClick();
        waitFor(() -> !sheet.isShowing());
        assertEquals(before + 1, server.reports().size());
        Map<String, String> report = server.reports().get(before);
        assertEquals("Wrong category", report.get("report"));
        // item_id must be the id of the wallpaper at position 0, the one that was opened.
        assertEquals(AppConfig.wallpaperList.get(0).getId(), report.get("item_id"));
        assertEquals("1", report.get("user_id"));
        assertEquals("wallpaper", report.get("report_type"));
    }
}
