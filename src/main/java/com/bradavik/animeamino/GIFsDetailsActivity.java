/*
 * Shows the GIFs of the shared AppConfig.gifList in a swipeable pager, starting at the index in
 * the "pos" extra, with views, downloads, resolution, size, rating, tags and favorite state for
 * the page on screen. Most lookups index AppConfig.gifList by viewPager.getCurrentItem(), so the
 * list and the pager must stay in step. Each page change first shows the cached list entry, then
 * GifInfoTask fetches fresh stats and writes them back into the list and into favoritesStore. The
 * download and share buttons pass a permission check and go through uiHelper to the
 * ItemClickListener built in onCreate, which starts a GifDownloadTask. A fresh save then starts
 * GifInfoTask with action "download" to refresh the download count. Rating, reporting and tag
 * search open their own dialogs or activities.
 */
package com.bradavik.animeamino;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bradavik.adapters.TagAdapter;
import com.bradavik.callback.ItemClickListener;
import com.bradavik.callback.ProgressRatingListener;
import com.bradavik.callback.ScoreProgressListener;
import com.bradavik.callback.TripleFieldListener;
import com.bradavik.network.RateGifTask;
import com.bradavik.network.RateTask;
import com.bradavik.network.ServerStatusTask;
import com.bradavik.utils.ApiClient;
import com.bradavik.utils.AppConfig;
import com.bradavik.utils.AppPreferences;
import com.bradavik.utils.HttpHelper;
import com.bradavik.utils.RecyclerItemClickListener;
import com.bradavik.utils.WallpaperDbHelper;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Its fields are shared by the UI callbacks and AsyncTask callbacks below, all of which read them
 * on the main thread.
 */
public class GIFsDetailsActivity extends AppCompatActivity {

    //GUI
    ProgressDialog progressDialog;
    RelativeLayout rootLayout;
    Toolbar toolbar;
    ViewPager viewPager;
    Dialog ratingDialog;
    BottomSheetDialog reportSheet;
    RecyclerView tagsView;
    LinearLayoutManager tagsLayoutManager;
    //API
    ApiClient uiHelper;
    RateGifTask rateTask;
    //DATA
    WallpaperDbHelper favoritesStore;
    /**
     * Only the starting index from the intent; after onCreate the page on screen is read from
     * viewPager.getCurrentItem(), not from this field.
     */
    int position = 0;
    /**
     * Filled with Settings.Secure.ANDROID_ID in onCreate and sent with the rating requests, so the
     * server can tell which device rated.
     */
    String deviceId;
    AppPreferences activityHelper;
    TagAdapter tagAdapter;
    ArrayList<String> tags;
    //LAYOUTS
    LinearLayout adLayout;
    /**
     * setAsButton is hidden in onCreate and gets no click listener here.
     */
    LinearLayout downloadButton, shareButton, rateButton, favButton, setAsButton;
    LikeButton favLikeButton, reportLikeButton;
    TextView viewsText, categoryText, resolutionText, sizeText, downloadsText;
    RatingBar ratingBar;
    /**
     * Passed to requestPermissions in checkStoragePermission and compared in
     * onRequestPermissionsResult.
     */
    final int PERMISSION_REQUEST_CODE = 102;

    @Override
    protected void attachBaseContext(final Context newBase) {
        // Wraps the base context with ViewPump before the activity uses it, so view inflation
        // passes through ViewPump's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Needs viewPager with its adapter already set, since it reads getCurrentItem(); onCreate
     * calls it only after setCurrentItem, and the page listener calls it on every page change.
     */
    public void updateFavoriteState() {
        favLikeButton.setLiked(favoritesStore.existsGif(AppConfig.gifList.get(viewPager.getCurrentItem()).getId()));
    }

    /**
     * Loads the download count, resolution and size of one GIF and writes them into
     * AppConfig.gifList and the local store. The action "download" marks the call made after
     * a fresh download. Every other action also counts one view.
     */
    private class GifInfoTask extends AsyncTask<String, Void, String> {
        /**
         * "download" skips the view increment in onPostExecute; the empty string from fetchGifInfo
         * counts a view.
         */
        String action = "";
        /**
         * Written on the background thread in doInBackground and read on the main thread in
         * onPostExecute; they stay empty strings if the response has no entries.
         */
        String totalDownload = "", resolution = "", size = "";
        /**
         * Shadows the activity's position field; it is the index this request was made for, which
         * can differ from the page on screen by the time the result arrives.
         */
        int position = 0;
        RequestBody okRequest;

        GifInfoTask(String action, int position, RequestBody okRequest) {
            super();
            this.action = action;
            this.position = position;
            this.okRequest = okRequest;
        }

        @Override
        protected String doInBackground(String... params) {
            // The result string goes straight into new JSONObject below, so a failed fetch also
            // ends up in the catch block and returns null.
            String result = HttpHelper.fetch(AppConfig.apiUrl,okRequest);
            try {
                // If the array has several entries, each pass overwrites the fields, so the last
                // entry wins. If the request or parsing fails, null goes back and onPostExecute
                // keeps the values already in the list and the store.
                JSONArray array = new JSONObject(result).getJSONArray("HD_WALLPAPER");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject interObj = array.getJSONObject(i);
                    totalDownload = interObj.getString("total_download");
                    resolution = interObj.getString("resolution");
                    size = interObj.getString("size");
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // The index goes back as a string; a non-null result is the only success signal
            // onPostExecute gets.
            return String.valueOf(position);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s == null) return;
            // Parses the index back out of the string returned by doInBackground, so it always
            // matches this.position.
            int position = Integer.parseInt(s);
            AppConfig.gifList.get(position).setTotalDownload(totalDownload);
            // Counts one view locally, e.g. "41" becomes "42"; getTotalViews must hold an integer
            // string or parseInt throws here.
            if (!action.equals("download")) {
                int views = Integer.parseInt(AppConfig.gifList.get(position).getTotalViews());
                AppConfig.gifList.get(position).setTotalViews(String.valueOf(views + 1));
            }
            // The user may have swiped away while the request ran, so downloads, resolution and
            // size are shown only if this page is still on screen. The list entry is updated in
            // either case.
            if (this.position == viewPager.getCurrentItem()) {
                setDownloadsText(totalDownload);
                resolutionText.setText(resolution);
                sizeText.setText(size);
            }
            AppConfig.gifList.get(position).setResolution(resolution);
            AppConfig.gifList.get(position).setSize(size);
            // Writes the merged numbers to the local store by GIF id, so the stored copy matches
            // the list entry updated just above.
            favoritesStore.updateGifStats(
                    AppConfig.gifList.get(position).getId(),
                    AppConfig.gifList.get(position).getTotalViews(),
                    AppConfig.gifList.get(position).getTotalDownload(),
                    AppConfig.gifList.get(position).getResolution(),
                    AppConfig.gifList.get(position).getSize()
            );
        }

        /**
         * Adds nothing to the default; no dialog is shown while stats load.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Does nothing without a network connection, and any exception, such as an index outside
     * gifList, is printed and dropped. The GIF id goes in the same argument slot of buildRequest
     * that the rating, download and report requests use.
     */
    private void fetchGifInfo(int position) {
        try {
            if (uiHelper.isNetworkAvailable()) {
                new GifInfoTask("", position,
                        uiHelper.buildRequest("get_single_gif", 0, "", "",
                                "", "", AppConfig.gifList.get(position).getId(), "",
                                "", "", "", "", "", "")).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * rating is the dialog bar's value as a string, e.g. "4.0". The loading dialog is built here
     * but shown only when the task calls onStart.
     */
    private void rateGif(String rating) {
        ProgressDialog loading = new ProgressDialog(GIFsDetailsActivity.this);
        loading.setMessage(getResources().getString(R.string.loading));
        // The task is kept in rateTask.
        rateTask = new RateGifTask(new ScoreProgressListener() {
            @Override
            public void onStart() {
                loading.show();
            }

            @Override
            public void onProgress(String flag, String msg, float rating) {
                // flag "true" means the server answered; msg is its text, shown as is.
                if (flag.equals("true")) {
                    uiHelper.showMessage(rootLayout, msg);
                    // A message containing "already" is taken as a repeat rating, so the stored
                    // ratings and the main bar stay unchanged; otherwise both the user rating and
                    // the average rating of the current entry are set to the submitted value.
                    if (!msg.contains("already")) {
                        AppConfig.gifList.get(viewPager.getCurrentItem()).setUserRating(String.valueOf(rating));
                        AppConfig.gifList.get(viewPager.getCurrentItem()).setAverageRating(String.valueOf(rating));
                        ratingBar.setRating(rating);
                    }
                } else {
                    uiHelper.showMessage(rootLayout, getResources().getString(R.string.server_no_conn));
                }
                // The rating dialog closes on every outcome; rateGif is only reached from that
                // dialog's submit button, so ratingDialog is set here.
                ratingDialog.dismiss();
                if (loading.isShowing()) {
                    loading.dismiss();
                }
            }
        }, uiHelper.buildRequest("gif_rate", 0, deviceId, "",
                "", "", AppConfig.gifList.get(viewPager.getCurrentItem()).getId(), rating,
                "", "", "", "", "", ""));
        rateTask.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_details);
        // Read once per activity instance and reused for rating requests.
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        favoritesStore = new WallpaperDbHelper(this);
        activityHelper = new AppPreferences(this);
        // The position argument is ignored; the link always comes from the page on screen.
        // "download" maps to a "save" task and "share" to a "share" task, and any other action
        // returns before a task is created.
        uiHelper = new ApiClient(GIFsDetailsActivity.this, new ItemClickListener() {
            @Override
            public void onItemClick(int position, String action) {
                GifDownloadTask asyncTask = null;
                // Read before the switch, so it needs viewPager set, which holds once onCreate has
                // finished.
                String link = AppConfig.gifList.get(viewPager.getCurrentItem()).getImage();
                switch (action) {
                    case "download":
                        asyncTask = new GifDownloadTask("save");
                        break;
                    case "share":
                        asyncTask = new GifDownloadTask("share");
                        break;
                    default:
                        return;
                }
                asyncTask.execute(link);
            }
        });
        uiHelper.styleWindow(getWindow());
        toolbar = (Toolbar) findViewById(R.id.toolbar_wall_details);
        // From Lollipop on, the content draws behind a transparent status bar, and the toolbar
        // gets a fixed top margin so it sits below the status bar area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = 55;
            toolbar.setLayoutParams(params);
        }
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Up navigation is routed to onBackPressed in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The "pos" extra defaults to 0. It must be a valid index into AppConfig.gifList,
        // because every lookup below uses it directly.
        position = getIntent().getIntExtra("pos", 0);

        //loadView views and add onclick events
        adLayout = (LinearLayout) findViewById(R.id.ll_adView);
        reportLikeButton = (LikeButton) findViewById(R.id.fav_report);
        rootLayout = (RelativeLayout) findViewById(R.id.rl);
        favLikeButton = (LikeButton) findViewById(R.id.button_gif_fav);
        downloadButton = (LinearLayout) findViewById(R.id.ll_download);
        shareButton = (LinearLayout) findViewById(R.id.ll_share);
        rateButton = (LinearLayout) findViewById(R.id.ll_rate);
        favButton = (LinearLayout) findViewById(R.id.ll_fav);
        setAsButton = (LinearLayout) findViewById(R.id.ll_setas);
        viewsText = (TextView) findViewById(R.id.tv_wall_details_views);
        categoryText = (TextView) findViewById(R.id.tv_details_cat);
        resolutionText = (TextView) findViewById(R.id.tv_details_resolution);
        sizeText = (TextView) findViewById(R.id.tv_details_size);
        downloadsText = (TextView) findViewById(R.id.tv_wall_details_downloads);
        ratingBar = (RatingBar) findViewById(R.id.rating_wall_details);
        // Runs before viewPager is assigned below; this is safe because the task's onPostExecute
        // runs on the main thread only after onCreate returns, when viewPager exists.
        fetchGifInfo(position);
        uiHelper.showBannerAd(adLayout);
        // Favorite is shown and set-as is hidden on this screen.
        favButton.setVisibility(View.VISIBLE);
        setAsButton.setVisibility(View.GONE);
        // Lookup the recyclerview in activity layout
        tagsView = (RecyclerView) findViewById(R.id.rv_tags);

        // Initialize horizontal layout manager for the tags
        tagsLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        // Attach layout manager and animator
        tagsView.setLayoutManager(tagsLayoutManager);
        tagsView.setItemAnimator(new DefaultItemAnimator());
        // Tags are split on commas, e.g. "naruto,action" gives two chips; an empty tags string
        // gives one empty chip, since "".split(",") returns one empty string. The ArrayList copy
        // is needed because the page listener clears and refills this list, which the fixed-size
        // Arrays.asList result does not allow.
        tags = new ArrayList<String>(Arrays.asList((AppConfig.gifList.get(position).getTags()).split(",")));
        // The adapter keeps this same list object, so later changes are made in place and followed
        // by notifyDataSetChanged.
        tagAdapter = new TagAdapter(tags);

        tagsView.setAdapter(tagAdapter);

        // The first page's numbers are set by hand, because the page listener added further down
        // does not exist yet when setCurrentItem runs.
        setViewsText(AppConfig.gifList.get(position).getTotalViews());
        // getAverageRating must parse as a float, e.g. "3.5", or onCreate throws.
        ratingBar.setRating(Float.parseFloat(AppConfig.gifList.get(position).getAverageRating()));
        final GifPagerAdapter adapter = new GifPagerAdapter();
        viewPager = (ViewPager) findViewById(R.id.vp_wall_details);
        viewPager.setAdapter(adapter);
        // Jumps straight to the page the caller asked for; no listener is attached yet, so
        // onPageSelected is not called for this first page.
        viewPager.setCurrentItem(position);

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On Android M and above without the permission, the check starts a permission
                // request and returns false, and this tap does nothing more.
                if (checkStoragePermission())
                    uiHelper.handleItemClick(0, "download");
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkStoragePermission())
                uiHelper.handleItemClick(0, "share");
            }

        });

        // Adds or removes the GIF of the page on screen; the id is read at click time, so swiping
        // changes which GIF a later tap affects.
        favLikeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                favoritesStore.insertGif(AppConfig.gifList.get(viewPager.getCurrentItem()));
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                favoritesStore.deleteGif(AppConfig.gifList.get(viewPager.getCurrentItem()).getId());
            }
        });

        // Every tap builds a new rating dialog in showRatingDialog.
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRatingDialog();
            }
        });

        // Called after setCurrentItem, so the like button matches the starting GIF.
        updateFavoriteState();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int posi = viewPager.getCurrentItem();
                updateFavoriteState();
                ratingBar.setRating(Float.parseFloat(AppConfig.gifList.get(posi).getAverageRating()));
                setViewsText(AppConfig.gifList.get(posi).getTotalViews());
                resolutionText.setText(AppConfig.gifList.get(posi).getResolution());
                sizeText.setText(AppConfig.gifList.get(posi).getSize());
                fetchGifInfo(posi);
                // Clears and refills the adapter's own list, so no new adapter is needed per page.
                tags.clear();
                tags.addAll(Arrays.asList((AppConfig.gifList.get(posi).getTags()).split(",")));
                tagAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The tapped tag goes to the search screen through the static AppConfig.searchQuery, not
        // through an intent extra, so it must be set before startActivity.
        tagsView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {

                AppConfig.searchQuery = tags.get(position);
                Intent main = new Intent(GIFsDetailsActivity.this, SearchGIFActivity.class);
                startActivity(main);
            }
        }));

        reportLikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReportDialog();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu_setwall is hidden, in line with the hidden set-as button.
        getMenuInflater().inflate(R.menu.menu_wallpaper, menu);
        menu.findItem(R.id.menu_setwall).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home (up) button is handled here; other items go to the default handling.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Pages show the GIFs of AppConfig.gifList. The page count follows that list's size, so
     * changes to the list need notifyDataSetChanged.
     */
    private class GifPagerAdapter extends PagerAdapter {
        /**
         * Taken from the activity once and reused for every page.
         */
        private LayoutInflater inflater;

        GifPagerAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated without attaching; the view is added to the container at the end of
            // instantiateItem.
            View imageLayout = inflater.inflate(R.layout.layout_vp_gif, container, false);
            assert imageLayout != null;
            final SimpleDraweeView imageView = (SimpleDraweeView) imageLayout.findViewById(R.id.imagegif);
            // Picasso fills the view at once while the task below works out the aspect ratio; the
            // Fresco controller set afterwards takes over the view and plays the animation.
            Picasso.get().load(AppConfig.gifList.get(position).getImage()).into(imageView);
            // Works out the page's width to height ratio off the main thread. With a stored
            // resolution such as "480X270" it splits on the capital X: 480 / 270 is about 1.78.
            // With an empty resolution it downloads the bitmap through Picasso's blocking get().
            // If that download fails, the ratio stays 0.
            new AsyncTask<String, Void, String>() {
                float ASPECT_RATIO;

                @Override
                protected String doInBackground(String... params) {
                    if (AppConfig.gifList.get(Integer.parseInt(params[0])).getResolution().equals("")) {
                        try {
                            // Spaces in the link become %20 before loading.
                            Bitmap bitmap = Picasso.get().load(AppConfig.gifList.get(Integer.parseInt(params[0])).getImage().replace(" ", "%20")).get();
                            ASPECT_RATIO = (float) bitmap.getWidth() / bitmap.getHeight();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        String asp[] = AppConfig.gifList.get(Integer.parseInt(params[0])).getResolution().split("X");
                        ASPECT_RATIO = Float.parseFloat(asp[0]) / Float.parseFloat(asp[1]);
                    }
                    // The index comes back as a string so onPostExecute can find the same entry.
                    return params[0];
                }

                @Override
                protected void onPostExecute(String s) {
                    RelativeLayout.LayoutParams vpMainParams;
                    // A ratio above 1 (landscape, e.g. 1.78) fills the width and wraps the height.
                    // Any other ratio, including square 1, portrait, or 0 after a failed download,
                    // fills the height and wraps the width.
                    if (ASPECT_RATIO > 1)
                        vpMainParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    else
                        vpMainParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                    vpMainParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    imageView.setLayoutParams(vpMainParams);
                    // With one side fixed by the layout params, the drawee derives the other side
                    // from this ratio.
                    imageView.setAspectRatio(ASPECT_RATIO);
                    Uri uri = Uri.parse(AppConfig.gifList.get(Integer.parseInt(s)).getImage().replace(" ", "%20"));

                    // Autoplay makes Fresco animate the GIF as soon as it loads.
                    DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
                    imageView.setController(controller);
                    super.onPostExecute(s);
                }
            }.execute(String.valueOf(position));
            // Opens GIFsViewActivity with this page's index under the "position" key; the captured
            // position is the adapter index, which is also this GIF's index in gifList.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent gifsViewActivity = new Intent(GIFsDetailsActivity.this, GIFsViewActivity.class);
                    gifsViewActivity.putExtra("position",position);
                    GIFsDetailsActivity.this.startActivity(gifsViewActivity);
                }
            });
            // The page view is added at index 0 of the container and returned as the key that
            // isViewFromObject compares.
            container.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key returned by instantiateItem is the page view itself, so it can be removed
            // directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by identity with the inflated view returned from instantiateItem.
            return view.equals(object);
        }

        @Override
        public int getCount() {
            // Read live from the shared list, so the page count follows its current size.
            return AppConfig.gifList.size();
        }
    }


    /**
     * Parses the stored count, e.g. "1500" to 1500.0, and shows uiHelper.formatNumber's text; a
     * non-numeric value is printed and the previous text stays.
     */
    private void setViewsText(String viewsText) {
        try {
            this.viewsText.setText(uiHelper.formatNumber(Double.parseDouble(viewsText)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same handling as setViewsText, for the download count.
     */
    private void setDownloadsText(String downloadsText) {
        try {
            this.downloadsText.setText(uiHelper.formatNumber(Double.parseDouble(downloadsText)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If getUserRating() is "0", the server is asked for this device's earlier rating. Otherwise the
     * stored user rating of the GIF on screen is shown.
     */
    private void showRatingDialog() {
        // A new dialog each time; the field is replaced so that rateGif always dismisses the
        // dialog that is open now.
        ratingDialog = new Dialog(this);
        ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ratingDialog.setContentView(R.layout.layout_rating);
        ImageView close = (ImageView) ratingDialog.findViewById(R.id.iv_rate_close);
        final RatingBar ratingBar = (RatingBar) ratingDialog.findViewById(R.id.rating_add);
        // Shows 1 star until the server's answer or the stored rating replaces it.
        ratingBar.setRating(1);
        Button mSubmit = (Button) ratingDialog.findViewById(R.id.button_submit_rating);
        final TextView ratingText = (TextView) ratingDialog.findViewById(R.id.tv_rate_dialog);

        // "0" means no rating is kept locally for this GIF, so this device's earlier rating is
        // asked from the server with "get_gif_rate".
        if (AppConfig.gifList.get(viewPager.getCurrentItem()).getUserRating().equals("0"))
            new RateTask(new ProgressRatingListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(String flag, String message, float rating) {
                    // A server rating of 0 counts as "not rated yet" even when flag is "true", and
                    // the text asks the user to rate.
                    if (rating != 0 && flag.equals("true")) {
                        ratingBar.setRating(rating);
                        ratingText.setText(getString(R.string.thanks_for_rating));
                    } else
                        ratingText.setText(getString(R.string.rate_this_gif));
                }
            }, uiHelper.buildRequest("get_gif_rate", 0, deviceId, "",
                    "", "", AppConfig.gifList.get(viewPager.getCurrentItem()).getId(), "", "",
                    "", "", "", "", "")).execute();
        else {
            ratingText.setText(getString(R.string.thanks_for_rating));
            // A stored rating such as "4.0" is shown on the bar; it must parse as a float.
            ratingBar.setRating(Float.parseFloat(AppConfig.gifList.get(viewPager.getCurrentItem()).getUserRating()));
        }
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ratingDialog.dismiss();
            }
        });

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A bar set to 0 is refused with a toast; otherwise the request goes out only when
                // a network is available.
                if (ratingBar.getRating() != 0) {
                    if (uiHelper.isNetworkAvailable())
                        rateGif(String.valueOf(ratingBar.getRating()));
                    else
                        uiHelper.showMessage(rootLayout, getResources().getString(R.string.internet_not_connected));
                } else
                    Toast.makeText(GIFsDetailsActivity.this, getString(R.string.enter_rating), Toast.LENGTH_SHORT).show();
            }
        });
        // Transparent window background and the custom animation are set before show(); the
        // full-width layout is applied after show().
        ratingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ratingDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        ratingDialog.show();
        ratingDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Builds a new report bottom sheet each time; the field keeps the latest one so sendReport can
     * close it.
     */
    private void showReportDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        View bottomSheetView = inflater.inflate(R.layout.layout_report, null);
        reportSheet = new BottomSheetDialog(GIFsDetailsActivity.this);
        reportSheet.setContentView(bottomSheetView);
        // Clears the bottom sheet container's default background so the inflated layout's own
        // background shows.
        reportSheet.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        reportSheet.show();
        // Views are found through the sheet after setContentView, since they belong to its layout.
        Button submit = (Button) reportSheet.findViewById(R.id.button_report_submit);
        final EditText report = (EditText) reportSheet.findViewById(R.id.et_report);
        TextView title = (TextView) reportSheet.findViewById(R.id.tv_report);
        title.setText(getString(R.string.report_gif_));
        submit.setBackground(uiHelper.createBackground(getResources().getColor(R.color.colorPrimary)));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text that is empty after trimming is refused; otherwise the untrimmed text is
                // sent.
                if (report.getText().toString().trim().isEmpty()) {
                    Toast.makeText(GIFsDetailsActivity.this, getString(R.string.enter_report), Toast.LENGTH_SHORT).show();
                } else if (AppConfig.isRated) {
                    sendReport(report.getText().toString());
                } else {
                    uiHelper.requestLogin();
                }
            }
        });
    }

    /**
     * Requires a network connection and AppConfig.user to be set, since its id goes into the
     * request with the type "gif" and the current GIF's id.
     */
    public void sendReport(String report) {
        if (uiHelper.isNetworkAvailable()) {
            new ServerStatusTask(new TripleFieldListener() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onResult(String flag, String success, String message) {
                    progressDialog.dismiss();
                    // flag "1" means the server answered. The sheet closes and the server's message
                    // shows only when success is also "1". Any other value leaves the sheet open
                    // silently.
                    if (flag.equals("1")) {
                        if (success.equals("1")) {
                            reportSheet.dismiss();
                            Toast.makeText(GIFsDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } else
                        Toast.makeText(GIFsDetailsActivity.this, getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
                }
            }, uiHelper.buildRequest("user_report", 0, "", "",
                    "", report, AppConfig.gifList.get(viewPager.getCurrentItem()).getId(), "", "", "", "", "",
                    AppConfig.user.getId(), "gif")).execute();
        } else {
            Toast.makeText(this, getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true when the write permission is granted. Without it on Android M and above, it
     * asks for the permission and returns false. Below M it returns true, since runtime permission
     * requests start with M.
     */
    public Boolean checkStoragePermission() {
        // Check if the storage permission is already available.
        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            // Storage permission has not been granted yet.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                return false;
            }
            return true;
        } else
            return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {

        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0) {
            }
        }
    }

    /**
     * Copies a GIF from its URL into <external storage>/<app_name>/GIFs/<last path segment> and
     * then saves or shares it. doInBackground reports "1" for a fresh download, "2" when the file
     * already exists and "0" on any failure.
     */
    public class GifDownloadTask extends AsyncTask<String, Void, String> {
        Bitmap bm = null;
        String action = "";
        /**
         * url and file are kept in fields because onPostExecute needs file to build the share URI.
         */
        URL url;
        File file;
        private ProgressDialog progressDialog;

        GifDownloadTask(String action) {
            this.action = action;
        }

        @Override
        protected String doInBackground(String... params) {
            String imageUrl = params[0];
            try {
                String apiUrl = "http://gifs.example/api/";
                if (apiUrl.contains("https://")) {
                    imageUrl = imageUrl.replace("http://", "https://");
                }
                url = new URL(imageUrl);
                String link = url.getPath();
                // The file name is the part of the URL path after the last slash, e.g.
                // "/upload/cat.gif" gives "cat.gif".
                String filename = link.substring(link.lastIndexOf('/') + 1);
                File dir = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/GIFs");
                // The result of mkdirs is not checked; if the folder cannot be made, opening the
                // output stream throws and the task returns "0".
                dir.mkdirs();
                file = new File(dir, filename);
                // An existing file with the same name is reused as is, with no network access.
                if (!file.exists()) {
                    InputStream input = null;
                    FileOutputStream output = null;
                    try {
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        input = connection.getInputStream();
                        output = new FileOutputStream(file);
                        // Streams in 4 KB chunks, so the whole GIF never sits in memory.
                        byte[] data = new byte[4096];
                        int count;

                        while ((count = input.read(data)) != -1) {
                            // A cancelled task returns null; AsyncTask then calls onCancelled
                            // instead of onPostExecute, so the null never reaches args.equals.
                            if (isCancelled()) {
                                input.close();
                                return null;
                            }

                            output.write(data, 0, count);
                        }
                        output.flush();
                        output.close();
                        input.close();
                        // Only saved files are handed to the media scanner, so they appear in
                        // gallery apps; the scan callback does nothing.
                        if (action.equals("save"))
                            MediaScannerConnection.scanFile(GIFsDetailsActivity.this, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                        // "1" tells onPostExecute the file was fetched just now.
                        return "1";
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A broken download leaves no partial file, so a later tap fetches it again.
                        if (output != null) output.close();
                        if (input != null) input.close();
                        file.delete();
                        return ("0");
                    }

                } else {
                    if (action.equals("set"))
                        bm = BitmapFactory.decodeFile(file.getAbsolutePath());
                    return ("2");
                }
            } catch (Exception e) {
                e.printStackTrace();
                return ("0");
            }
        }

        @Override
        protected void onPostExecute(String args) {
            // Both a fresh download and an existing file count as success.
            if (args.equals("1") || args.equals("2")) {
                switch (action) {
                    case "save":
                        // Only a fresh save is reported to the server with "download_gif";
                        // GifInfoTask with action "download" then refreshes the count without
                        // adding a view. Re-saving an existing file shows a different message and
                        // sends nothing.
                        if (args.equals("1")) {
                            if (uiHelper.isNetworkAvailable())
                                new GifInfoTask("download", viewPager.getCurrentItem(),
                                        uiHelper.buildRequest("download_gif",
                                                0, "", "", "", "", AppConfig.gifList.get(viewPager.getCurrentItem()).getId(),
                                                "", "", "", "", "", "", "")).execute();
                            uiHelper.showMessage(rootLayout, getResources().getString(R.string.gif_saved));
                        } else
                            uiHelper.showMessage(rootLayout, getResources().getString(R.string.gif_already_saved));
                        break;
                    case "share":
                        // Shares the file through the FileProvider authority and grants the
                        // receiving app read access to that URI, along with a short text line that
                        // includes the app name.
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("image/gif");
                        shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, FileProvider.getUriForFile(GIFsDetailsActivity.this, "com.bradavik.animeamino.fileprovider", file));
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.get_more_gif) + "\n" + getString(R.string.app_name) + " - https://play.google.com/store/apps/details?id=" + getPackageName());
                        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_wallpaper)));
                        // The share path dismisses its dialog here and returns, so the dismiss
                        // call at the end is not reached twice.
                        progressDialog.dismiss();
                        return;
                }
            } else {
                uiHelper.showMessage(rootLayout, getResources().getString(R.string.please_try_again));
            }
            // Reached for the save and failure paths.
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This dialog belongs to the task and hides the activity's progressDialog field inside
            // this class.
            progressDialog = new ProgressDialog(GIFsDetailsActivity.this, AlertDialog.THEME_HOLO_LIGHT);
            // The message says "downloading" for a save and "please wait" for any other action.
            progressDialog.setMessage(action.equals("save") ? getResources().getString(R.string.downloading_gif) : getResources().getString(R.string.please_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }
    }
}
