/*
 * Covers the GIF details screen: opening from the GIF grid, view counting, stats saved for a
 * favourite, tags, swiping, the full-screen viewer, rating and downloading. latestGifs runs the
 * app's GifListTask against the server and waits until its listener fires. openDetails adds that
 * list to AppConfig.gifList and starts GIFsDetailsActivity with only a "pos" extra, so the
 * activity takes its items from that shared list. The download test swaps in an item that points
 * at a local socket which cuts the response short, checks that no file is left, then restores the
 * real item.
 */
package com.bradavik.animeamino;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bradavik.AppTest;
import com.bradavik.browse.GifTabsTest;
import com.bradavik.callback.ColorListLoadListener;
import com.bradavik.model.Category2;
import com.bradavik.network.GifListTask;
import com.bradavik.utils.ApiClient;
import com.bradavik.utils.AppConfig;
import com.bradavik.utils.WallpaperDbHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GifDetailsTest extends AppTest {

    /** The latest GIFs (page 1: ids 12..7) as the app's own GifListTask loads them. */
    static ArrayList<Category2> latestGifs() {
        ArrayList<Category2> out = new ArrayList<>();
        // A one-element array, because the anonymous listener can only write to effectively final
        // locals.
        boolean[] done = {false};
        // execute() runs asynchronously, and only onLoaded sets done, so an empty result never
        // ends the wait below.
        new GifListTask(new ColorListLoadListener() {
            @Override
            public void onEmpty() {
            }

            @Override
            public void onLoaded(String ok, ArrayList<Category2> gifs) {
                out.addAll(gifs);
                done[0] = true;
            }
        }, new ApiClient(RuntimeEnvironment.getApplication()).buildRequest("get_latest_gif", 1,
                "", "", "", "", "", "", "", "", "", "", "", "")).execute();
        waitFor(() -> done[0]);
        return out;
    }

    static GIFsDetailsActivity openDetails(int pos) {
        // addAll appends, so a caller that reopens the screen clears the list first, as the rating
        // test does.
        AppConfig.gifList.addAll(latestGifs());
        GIFsDetailsActivity activity = Robolectric.buildActivity(GIFsDetailsActivity.class,
                new Intent().putExtra("pos", pos)).setup().get();
        // The size is filled in only once the details have arrived, so a non-empty size marks the
        // screen as loaded.
        waitFor(() -> !text(activity, R.id.tv_details_size).isEmpty());
        return activity;
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Walks the whole view tree depth first and returns the text of the last snackbar found in
     * tree order, or null if there is none.
     */
    static String snackbar(View root) {
        String found = null;
        if (root.getId() == android.support.design.R.id.snackbar_text)
            found = ((TextView) root).getText().toString();
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                String inner = snackbar(((ViewGroup) root).getChildAt(i));
                if (inner != null) found = inner;
            }
        return found;
    }

    private static int views(String id) {
        // Fetches the list anew on each call so the count reflects what the server holds now;
        // returns -1 if the id is absent.
        for (Category2 gif : latestGifs()) if (gif.getId().equals(id)) return Integer.parseInt(gif.getTotalViews());
        return -1;
    }

    @Test
    public void detailsCountTheViewShowAndSaveStatsSwipeTagsAndFullScreen() {
        MainActivity main = openTab(R.id.nav_gifs);
        RecyclerView grid = GifTabsTest.grid(main, 0);
        waitFor(() -> count(grid) >= 6);
        // Read before the details are opened, because opening counts one view for GIF 11.
        int before = views("11");
        GifTabsTest.item(grid, 1).findViewById(R.id.button_wall_fav).performClick();   // a favourite: stats saved
        GifTabsTest.item(grid, 1).findViewById(R.id.my_image_view).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        GIFsDetailsActivity activity = Robolectric.buildActivity(GIFsDetailsActivity.class, intent).setup().get();
        waitFor(() -> !text(activity, R.id.tv_details_size).isEmpty());

        ViewPager pager = activity.findViewById(R.id.vp_wall_details);
        assertEquals(1, pager.getCurrentItem());
        // The screen shows the count fetched before this visit, while the list entry and the
        // server each gain one.
        assertEquals(String.valueOf(before), text(activity, R.id.tv_wall_details_views));
        assertEquals(String.valueOf(before + 1), AppConfig.gifList.get(1).getTotalViews()); // counted
        assertEquals(before + 1, views("11"));                                    // and on the server
        assertEquals("270X480", text(activity, R.id.tv_details_resolution));
        assertEquals("1.8 MB", text(activity, R.id.tv_details_size));
        assertEquals("1", text(activity, R.id.tv_wall_details_downloads));
        // get(0) relies on GIF 11 being the only GIF saved so far in this test.
        Category2 saved = new WallpaperDbHelper(activity).getGifs().get(0);
        assertEquals("11", saved.getId());
        assertEquals("1", saved.getTotalDownload());
        assertEquals("270X480", saved.getResolution());
        assertEquals("1.8 MB", saved.getSize());

        RecyclerView tags = activity.findViewById(R.id.rv_tags);
        assertEquals(3, tags.getAdapter().getItemCount());                         // wow, anime, loop
        // Passing false skips the smooth scroll so the page changes at once, and the details then
        // reload for the new item.
        pager.setCurrentItem(2, false);                                           // swipe to GIF 10
        waitFor(() -> text(activity, R.id.tv_details_resolution).equals("400X400"));
        assertEquals("5", text(activity, R.id.tv_wall_details_downloads));
        waitFor(() -> tags.findViewHolderForAdapterPosition(0) != null);
        assertEquals("anime", ((TextView) tags.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_tags)).getText());
        // Tapping a tag sets AppConfig.searchQuery to that tag's text and starts
        // SearchGIFActivity.
        tap(tags, 1);
        assertEquals(SearchGIFActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("cat", AppConfig.searchQuery);

        // ViewPager keeps neighbouring pages as children too, so the current page is the child
        // whose left edge equals the scroll offset.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) page.findViewById(R.id.imagegif).performClick();
        }
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(GIFsViewActivity.class.getName(), full.getComponent().getClassName());
        // The viewer is started at the pager's current position, 2 after the swipe.
        assertEquals(2, full.getIntExtra("position", -1));
        GIFsViewActivity viewer = Robolectric.buildActivity(GIFsViewActivity.class, full).setup().get();
        com.facebook.drawee.view.SimpleDraweeView gif = viewer.findViewById(R.id.iv_gif_view);
        waitFor(() -> gif.getController() != null);
        assertEquals(1f, gif.getAspectRatio(), 0.01f);                             // 400X400
    }

    /**
     * Waits on the dialog text, because it switches from the prompt to the thanks text only after
     * any earlier rating has been looked up.
     */
    private static Dialog rateDialog(GIFsDetailsActivity activity, String expectedText) {
        activity.findViewById(R.id.ll_rate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> ((TextView) dialog.findViewById(R.id.tv_rate_dialog)).getText().toString().equals(expectedText));
        return dialog;
    }

    private static void submit(Dialog dialog, float rating) {
        ((RatingBar) dialog.findViewById(R.id.rating_add)).setRating(rating);
        dialog.findViewById(R.id.button_submit_rating).performClick();
    }

    @Test
    public void ratingPromptsSendsRefusesZeroAndShowsTheEarlierRating() {
        GIFsDetailsActivity activity = openDetails(3);                            // GIF 9
        RatingBar bar = activity.findViewById(R.id.rating_wall_details);
        String prompt = activity.getString(R.string.rate_this_gif), thanks = activity.getString(R.string.thanks_for_rating);

        Dialog first = rateDialog(activity, prompt);
        // A zero rating is refused with a toast, and the same dialog stays open for the next try.
        submit(first, 0);
        assertEquals(activity.getString(R.string.enter_rating), ShadowToast.getTextOfLatestToast());
        submit(first, 4);
        waitFor(() -> !first.isShowing());
        assertEquals("Thanks for rating", snackbar(activity.getWindow().getDecorView()));
        // After a successful rating, the details bar shows the submitted value.
        assertEquals(4f, bar.getRating(), 0f);

        // This time the dialog opens with the thanks text and the earlier rating instead of the
        // prompt.
        Dialog dialog = rateDialog(activity, thanks);                             // rated in this session
        assertEquals(4f, ((RatingBar) dialog.findViewById(R.id.rating_add)).getRating(), 0f);
        // A second rating is refused with a snackbar, and the details bar keeps the first value.
        submit(dialog, 2);
        // Copied into a local that is never reassigned so the lambda can capture it, since dialog
        // is reassigned further down.
        Dialog again = dialog;
        waitFor(() -> !again.isShowing());
        assertEquals("You have already rated this", snackbar(activity.getWindow().getDecorView()));
        assertEquals(4f, bar.getRating(), 0f);

        // Clearing and reloading the list drops what was held in memory, so the earlier rating
        // shown next must come from outside that list.
        AppConfig.gifList.clear();
        GIFsDetailsActivity reopened = openDetails(3);                           // fresh list, same device
        dialog = rateDialog(reopened, thanks);
        assertEquals(4f, ((RatingBar) dialog.findViewById(R.id.rating_add)).getRating(), 0f);
    }

    /** Serves one GIF download that breaks off after its first bytes, as when the network drops. */
    private static int brokenDownloadServer() throws IOException {
        // Port 0 picks a free port, and a backlog of 1 is enough for the single connection this
        // serves.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // Try-with-resources closes both sockets after the write, ending the chunked body
            // without its closing zero-length chunk, so the client sees a broken stream.
            try (ServerSocket s = server; Socket client = s.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                while (!request.readLine().isEmpty()) ;
                client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n6\r\nGIF89a\r\n".getBytes());
            } catch (IOException ignored) {
            }
        }).start();
        // The port is known as soon as the socket is bound, so the URL can be built before the
        // thread accepts.
        return server.getLocalPort();
    }

    @Test
    public void downloadSavesAndCountsOnceAndShareSendsTheFile() throws Exception {
        // The download writes to external storage, which needs this permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GIFsDetailsActivity activity = openDetails(0);                            // GIF 12
        View root = activity.getWindow().getDecorView();
        int downloads = Integer.parseInt(text(activity, R.id.tv_wall_details_downloads));
        File file = new File(Environment.getExternalStorageDirectory(), "Anime Amino/GIFs/gif_12.gif");

        Category2 gif = AppConfig.gifList.get(0);
        // Only the entry in the shared list is replaced; the click downloads from whatever that
        // entry holds at the time.
        AppConfig.gifList.set(0, new Category2("12", "http://127.0.0.1:" + brokenDownloadServer() + "/gif_12.gif", "0", "0", "0", "", ""));
        activity.findViewById(R.id.ll_download).performClick();
        waitFor(() -> activity.getString(R.string.please_try_again).equals(snackbar(root)));
        // The failed attempt must show the retry message and remove any partial file.
        assertFalse(file.exists());                                               // no partial file left
        // Putting the real item back lets the next click download the actual GIF.
        AppConfig.gifList.set(0, gif);
        activity.findViewById(R.id.ll_download).performClick();
        waitFor(() -> text(activity, R.id.tv_wall_details_downloads).equals(String.valueOf(downloads + 1)));
        assertEquals(activity.getString(R.string.gif_saved), snackbar(root));
        assertTrue(file.length() > 0);
        // A third click finds the file already saved and shows that message instead.
        activity.findViewById(R.id.ll_download).performClick();
        waitFor(() -> activity.getString(R.string.gif_already_saved).equals(snackbar(root)));

        activity.findViewById(R.id.ll_share).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The started activity is a chooser; the actual send intent is carried in its
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The file goes out as a content URI from the app's FileProvider, with read permission
        // granted, not as a file path.
        assertEquals("com.bradavik.animeamino.fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/Anime Amino/GIFs/gif_12.gif"));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(activity.getString(R.string.get_more_gif)));
    }
}
