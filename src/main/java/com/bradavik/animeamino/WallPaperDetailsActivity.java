/*
 * Shows a swipeable pager over the shared AppConfig.wallpaperList and keeps the controls below it
 * in step with the page on screen. Every page change, and the first page at creation, goes through
 * showWallpaper. It refreshes favourite state, rating, stats and tags, and starts WallInfoTask,
 * whose answer is written back to the list and to WallpaperDbHelper. Most actions resolve their
 * wallpaper through currentWallpaper when they run. Rating combines RateTask, RateGifTask and the
 * per-run userRatings cache, and reporting needs a login from this run. Download, share and set
 * call handleItemClick on an ApiClient whose item listener starts WallDownloadTask.
 */
package com.bradavik.animeamino;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.bradavik.adapters.TagAdapter;
import com.bradavik.callback.ItemClickListener;
import com.bradavik.callback.ProgressRatingListener;
import com.bradavik.callback.ScoreProgressListener;
import com.bradavik.callback.TripleFieldListener;
import com.bradavik.model.Wallpaper;
import com.bradavik.network.RateGifTask;
import com.bradavik.network.RateTask;
import com.bradavik.network.ReportTask;
import com.bradavik.utils.ApiClient;
import com.bradavik.utils.AppConfig;
import com.bradavik.utils.HttpHelper;
import com.bradavik.utils.RecyclerItemClickListener;
import com.bradavik.utils.WallpaperDbHelper;
import com.like.LikeButton;
import com.like.OnLikeListener;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Details of the wallpapers in AppConfig.wallpaperList, paged from the int extra "pos": stats,
 * tags, rating, favourite, report, download, share and set as wallpaper.
 */
public class WallPaperDetailsActivity extends AppCompatActivity {

    //GUI
    ProgressDialog progressDialog;
    /**
     * The anchor view for every showMessage call on this screen.
     */
    RelativeLayout rootLayout;
    Toolbar toolbar;
    ViewPager viewPager;
    /**
     * Built anew each time the rating dialog opens. rateWallpaper closes it through this field
     * when a response arrives.
     */
    Dialog ratingDialog;
    /**
     * The latest report sheet. sendReport closes it only when the server accepted the report.
     */
    BottomSheetDialog reportSheet;
    RecyclerView tagsView;
    //API
    ApiClient uiHelper;
    //DATA
    WallpaperDbHelper favoritesStore;
    /**
     * Sent as the third buildRequest argument with both rating requests.
     */
    String deviceId;
    TagAdapter tagAdapter;
    /**
     * showWallpaper clears and refills this same list, then notifies tagAdapter, which was built
     * with it. The tag click handler reads the tapped tag from it by position.
     */
    ArrayList<String> tags = new ArrayList<String>();
    /**
     * The rating this device gave, by wallpaper id, as learnt in this run from the server or from
     * a submit. A missing id means the server is asked when the rating dialog opens.
     */
    Map<String, String> userRatings = new HashMap<String, String>();
    //LAYOUTS
    LinearLayout adLayout;
    LinearLayout downloadButton, shareButton, rateButton, setAsButton;
    LikeButton favLikeButton, reportLikeButton;
    TextView viewsText, categoryText, resolutionText, sizeText, downloadsText;
    RatingBar ratingBar;
    final int PERMISSION_REQUEST_CODE = 102;

    @Override
    protected void attachBaseContext(final Context newBase) {
        // Lets ViewPump, set up in AnimeAminoApp, take part in view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Every action resolves the page at the moment it runs. A callback that calls this after a
     * swipe sees the new page, not the one that was tapped.
     */
    private Wallpaper currentWallpaper() {
        return AppConfig.wallpaperList.get(viewPager.getCurrentItem());
    }

    /**
     * Loads views, downloads, resolution and size of one wallpaper and writes them into
     * AppConfig.wallpaperList and the local store. The server counts the view ("get_single_wallpaper")
     * or the download ("download_wallpaper") itself and answers the new totals. A failed request
     * changes nothing.
     */
    private class WallInfoTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Stay empty until doInBackground parses a response. If the array has several items, the
         * last one's values are kept.
         */
        String totalViews = "", totalDownload = "", resolution = "", size = "";
        /**
         * The pager index fixed when the task is created, so the answer is written to that
         * wallpaper even if the user swipes on.
         */
        int position;
        RequestBody okRequest;

        WallInfoTask(int position, RequestBody okRequest) {
            this.position = position;
            this.okRequest = okRequest;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // fetch sends the request body to AppConfig.apiUrl. Any network error, bad JSON or
                // missing key lands in the catch and yields false.
                JSONArray array = new JSONObject(HttpHelper.fetch(AppConfig.apiUrl, okRequest)).getJSONArray("HD_WALLPAPER");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject interObj = array.getJSONObject(i);
                    totalViews = interObj.getString("total_views");
                    totalDownload = interObj.getString("total_download");
                    resolution = interObj.getString("resolution");
                    size = interObj.getString("size");
                }
                // An empty HD_WALLPAPER array counts as failure, so the empty defaults are never
                // written over real stats.
                return array.length() > 0;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (!success)
                return;
            Wallpaper wallpaper = AppConfig.wallpaperList.get(position);
            wallpaper.setViews(totalViews);
            wallpaper.setTotalDownload(totalDownload);
            wallpaper.setRes(resolution);
            wallpaper.setSize(size);
            // The user may have swiped away while the request ran.
            if (position == viewPager.getCurrentItem())
                showStats(wallpaper);
            // The same four values are saved in the local store under the wallpaper id.
            favoritesStore.updateWallpaperStats(wallpaper.getId(), totalViews, totalDownload, resolution, size);
        }
    }

    private void fetchWallpaperInfo(int position, String action) {
        // Without a network no request is made and the shown stats stay as they were. For
        // "download_wallpaper" that means the download is not counted.
        if (uiHelper.isNetworkAvailable())
            new WallInfoTask(position, uiHelper.buildRequest(action, 0, "", "",
                    "", "", AppConfig.wallpaperList.get(position).getId(), "",
                    "", "", "", "", "", "")).execute();
    }

    /**
     * rating is the dialog bar's value as text, for example "4.0", sent in the eighth argument
     * with deviceId and the id of the page on screen. On a new rating, the one float the server
     * returns is stored both as the wallpaper's average and as this device's cached rating.
     */
    private void rateWallpaper(String rating) {
        final ProgressDialog loading = new ProgressDialog(WallPaperDetailsActivity.this);
        loading.setMessage(getResources().getString(R.string.loading));
        new RateGifTask(new ScoreProgressListener() {
            @Override
            public void onStart() {
                loading.show();
            }

            @Override
            public void onProgress(String flag, String msg, float rating) {
                // flag "true" means the server answered. Its message is shown whether the rating
                // was taken or refused.
                if (flag.equals("true")) {
                    uiHelper.showMessage(rootLayout, msg);
                    // A message containing "already" means the server kept the earlier rating.
                    if (!msg.contains("already")) {
                        currentWallpaper().setAvgRate(String.valueOf(rating));
                        userRatings.put(currentWallpaper().getId(), String.valueOf(rating));
                        ratingBar.setRating(rating);
                    }
                } else {
                    uiHelper.showMessage(rootLayout, getResources().getString(R.string.server_no_conn));
                }
                // The rating dialog closes on every outcome, success or not.
                ratingDialog.dismiss();
                if (loading.isShowing()) {
                    loading.dismiss();
                }
            }
        }, uiHelper.buildRequest("wallpaper_rate", 0, deviceId, "",
                "", "", currentWallpaper().getId(), rating,
                "", "", "", "", "", "")).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_details);
        // ANDROID_ID identifies this device in the rating requests.
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        favoritesStore = new WallpaperDbHelper(this);
        // The listener ignores its position argument and always uses the page on screen. The
        // buttons below pass position 0.
        uiHelper = new ApiClient(WallPaperDetailsActivity.this, new ItemClickListener() {
            @Override
            public void onItemClick(int position, String action) {
                // action is "save", "share" or "set"; the link is the wallpaper on screen.
                new WallDownloadTask(action).execute(uiHelper.buildImageUrl(currentWallpaper().getImage(),
                        currentWallpaper().getType()).replace(" ", "%20"));
            }
        });
        uiHelper.styleWindow(getWindow());
        toolbar = findViewById(R.id.toolbar_wall_details);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Same full-screen look as the GIF screen, which shares this layout.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // A fixed 55-pixel top margin keeps the toolbar clear of the now transparent status
            // bar, since the layout draws underneath it.
            params.topMargin = 55;
            toolbar.setLayoutParams(params);
        }
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // An index into AppConfig.wallpaperList. It is 0 when the extra is absent.
        int position = getIntent().getIntExtra("pos", 0);

        //loadView views and add onclick events
        adLayout = findViewById(R.id.ll_adView);
        reportLikeButton = findViewById(R.id.fav_report);
        rootLayout = findViewById(R.id.rl);
        favLikeButton = findViewById(R.id.button_gif_fav);
        downloadButton = findViewById(R.id.ll_download);
        shareButton = findViewById(R.id.ll_share);
        rateButton = findViewById(R.id.ll_rate);
        setAsButton = findViewById(R.id.ll_setas);
        viewsText = findViewById(R.id.tv_wall_details_views);
        categoryText = findViewById(R.id.tv_details_cat);
        resolutionText = findViewById(R.id.tv_details_resolution);
        sizeText = findViewById(R.id.tv_details_size);
        downloadsText = findViewById(R.id.tv_wall_details_downloads);
        ratingBar = findViewById(R.id.rating_wall_details);
        uiHelper.showBannerAd(adLayout);

        tagsView = findViewById(R.id.rv_tags);
        // Tags scroll in a single horizontal row.
        tagsView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        tagsView.setItemAnimator(new DefaultItemAnimator());
        tagAdapter = new TagAdapter(tags);
        tagsView.setAdapter(tagAdapter);

        viewPager = findViewById(R.id.vp_wall_details);
        viewPager.setAdapter(new WallPagerAdapter());
        viewPager.setCurrentItem(position);
        // The listener is added after setCurrentItem, so the first page is shown by hand.
        showWallpaper(position);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showWallpaper(position);
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the storage grant the tap only starts the permission request, and
                // nothing is downloaded.
                if (checkStoragePermission())
                    uiHelper.handleItemClick(0, "save");
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkStoragePermission())
                    uiHelper.handleItemClick(0, "share");
            }
        });

        setAsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting the wallpaper decodes the image in memory and writes no file, so storage
                // permission is not checked here.
                uiHelper.handleItemClick(0, "set");
            }
        });

        favLikeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // Favourites are added and removed by the id of the page on screen. showWallpaper
                // reads them back through isFavorite to set this button.
                favoritesStore.insertFavorite(currentWallpaper());
                uiHelper.showMessage(rootLayout, getString(R.string.added_to_fav));
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                favoritesStore.deleteFavorite(currentWallpaper().getId());
                uiHelper.showMessage(rootLayout, getString(R.string.removed_from_fav));
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRatingDialog();
            }
        });

        tagsView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // The query is passed through the static AppConfig.searchQuery, as HomeFragment's
                // search does.
                AppConfig.searchQuery = tags.get(position);
                startActivity(new Intent(WallPaperDetailsActivity.this, SearchWallActivity.class));
            }
        }));

        reportLikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReportDialog();
            }
        });
    }

    /**
     * Shows the wallpaper at position, records it as recently viewed and fetches its current
     * stats, which also counts the view on the server.
     */
    private void showWallpaper(int position) {
        Wallpaper wallpaper = AppConfig.wallpaperList.get(position);
        // Runs for every page shown, so swiping back to a page records it again.
        favoritesStore.addToRecent(wallpaper);
        favLikeButton.setLiked(favoritesStore.isFavorite(wallpaper.getId()));
        categoryText.setText(wallpaper.getCname());
        try {
            // A null or non-numeric average, such as "", throws, and the catch shows zero stars
            // instead.
            ratingBar.setRating(Float.parseFloat(wallpaper.getAvgRate()));
        } catch (Exception e) {
            ratingBar.setRating(0);
        }
        // Cached stats show at once. WallInfoTask replaces them when its answer for this page
        // arrives.
        showStats(wallpaper);
        tags.clear();
        // Spaces around tags are kept, and an empty tag string becomes one empty tag. For example,
        // "naruto,ninja" gives two tags.
        tags.addAll(Arrays.asList(wallpaper.getTags().split(",")));
        tagAdapter.notifyDataSetChanged();
        fetchWallpaperInfo(position, "get_single_wallpaper");
    }

    private void showStats(Wallpaper wallpaper) {
        setNumberText(viewsText, wallpaper.getViews());
        setNumberText(downloadsText, wallpaper.getTotalDownload());
        resolutionText.setText(wallpaper.getRes());
        sizeText.setText(wallpaper.getSize());
    }

    /**
     * Shows a count through formatNumber, or nothing when it is not numeric.
     */
    private void setNumberText(TextView textView, String number) {
        try {
            // For example, "1500" parses to 1500.0 before formatNumber. A null or non-numeric
            // value throws, and the catch clears the text.
            textView.setText(uiHelper.formatNumber(Double.parseDouble(number)));
        } catch (Exception e) {
            textView.setText("");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_wallpaper, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_setwall:
                // The same path as the set button below the image.
                uiHelper.handleItemClick(0, "set");
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pages show the wallpapers of AppConfig.wallpaperList.
     */
    private class WallPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View imageLayout = getLayoutInflater().inflate(R.layout.layout_vp_gif, container, false);
            SimpleDraweeView imageView = imageLayout.findViewById(R.id.imagegif);
            Wallpaper wallpaper = AppConfig.wallpaperList.get(position);
            // Each page loads its image through Fresco from the URL built by buildImageUrl, with
            // spaces encoded as %20.
            imageView.setImageURI(Uri.parse(uiHelper.buildImageUrl(wallpaper.getImage(), wallpaper.getType()).replace(" ", "%20")));
            container.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page is matched by the view that instantiateItem returned for it.
            return view.equals(object);
        }

        @Override
        public int getCount() {
            return AppConfig.wallpaperList.size();
        }
    }

    /**
     * Shows this device's rating if it is known (from this run or from the server), otherwise the
     * prompt, and submits a new rating.
     */
    private void showRatingDialog() {
        // A new dialog is built on each tap and kept in the field so rateWallpaper can close it.
        ratingDialog = new Dialog(this);
        ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ratingDialog.setContentView(R.layout.layout_rating);
        ImageView close = ratingDialog.findViewById(R.id.iv_rate_close);
        final RatingBar ratingBar = ratingDialog.findViewById(R.id.rating_add);
        // The bar starts at one star until a known rating replaces it.
        ratingBar.setRating(1);
        Button mSubmit = ratingDialog.findViewById(R.id.button_submit_rating);
        final TextView ratingText = ratingDialog.findViewById(R.id.tv_rate_dialog);

        String userRating = userRatings.get(currentWallpaper().getId());
        // Not cached yet, so the server is asked. Its answer fills the bar and caches the rating
        // under the id captured here, even if the page has changed since.
        if (userRating == null) {
            final String id = currentWallpaper().getId();
            new RateTask(new ProgressRatingListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(String flag, String message, float rating) {
                    // A returned rating of 0 means this device has not rated yet.
                    if (rating != 0 && flag.equals("true")) {
                        userRatings.put(id, String.valueOf(rating));
                        ratingBar.setRating(rating);
                        ratingText.setText(getString(R.string.thanks_for_rating));
                    } else
                        ratingText.setText(getString(R.string.rate_this_wallpaper));
                }
            }, uiHelper.buildRequest("get_wallpaper_rate", 0, deviceId, "",
                    "", "", id, "", "",
                    "", "", "", "", "")).execute();
        } else {
            ratingText.setText(getString(R.string.thanks_for_rating));
            // The cached value is a float's string form, for example "4.0", so it parses back
            // without loss.
            ratingBar.setRating(Float.parseFloat(userRating));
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
                // A zero rating is refused with a toast. Any other value is submitted only when a
                // network is available.
                if (ratingBar.getRating() != 0) {
                    if (uiHelper.isNetworkAvailable())
                        rateWallpaper(String.valueOf(ratingBar.getRating()));
                    else
                        uiHelper.showMessage(rootLayout, getResources().getString(R.string.internet_not_connected));
                } else
                    Toast.makeText(WallPaperDetailsActivity.this, getString(R.string.enter_rating), Toast.LENGTH_SHORT).show();
            }
        });
        ratingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ratingDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        ratingDialog.show();
        ratingDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    private void showReportDialog() {
        View bottomSheetView = getLayoutInflater().inflate(R.layout.layout_report, null);
        reportSheet = new BottomSheetDialog(WallPaperDetailsActivity.this);
        reportSheet.setContentView(bottomSheetView);
        // design_bottom_sheet is the support library's sheet container. Clearing its background
        // lets the layout's own shape show through.
        reportSheet.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        reportSheet.show();
        Button submit = reportSheet.findViewById(R.id.button_report_submit);
        final EditText report = reportSheet.findViewById(R.id.et_report);
        TextView title = reportSheet.findViewById(R.id.tv_report);
        title.setText(getString(R.string.report_wallpaper));
        submit.setBackground(uiHelper.createBackground(getResources().getColor(R.color.colorPrimary)));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty or space-only text is refused. Otherwise the text is sent exactly as
                // typed, not trimmed.
                if (report.getText().toString().trim().isEmpty()) {
                    Toast.makeText(WallPaperDetailsActivity.this, getString(R.string.enter_report), Toast.LENGTH_SHORT).show();
                } else if (AppConfig.isRated) {
                    sendReport(report.getText().toString());
                } else {
                    uiHelper.requestLogin();
                }
            }
        });
    }

    public void sendReport(String report) {
        if (uiHelper.isNetworkAvailable()) {
            // The report text, the wallpaper id, AppConfig.user's id and the type "wallpaper" fill
            // the sixth, seventh, thirteenth and fourteenth arguments. If the server answers but
            // refuses, nothing is shown and the sheet stays open.
            new ReportTask(new TripleFieldListener() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onResult(String flag, String success, String message) {
                    progressDialog.dismiss();
                    // flag "1" means the server answered; the sheet closes when it took the report.
                    if (flag.equals("1")) {
                        if (success.equals("1")) {
                            reportSheet.dismiss();
                            Toast.makeText(WallPaperDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } else
                        Toast.makeText(WallPaperDetailsActivity.this, getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
                }
            }, uiHelper.buildRequest("user_report", 0, "", "",
                    "", report, currentWallpaper().getId(), "", "", "", "", "",
                    AppConfig.user.getId(), "wallpaper")).execute();
        } else {
            Toast.makeText(this, getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns whether download or share may go ahead now. On M and later a missing grant starts a
     * request and returns false; the user taps again after granting.
     */
    public Boolean checkStoragePermission() {
        // Below M this returns true whatever the check says, since runtime requests exist only
        // from M on.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
            return false;
        }
        return true;
    }

    /**
     * "save" and "share" download the wallpaper into <external storage>/<app_name> and then save
     * or share it; "set" downloads it into memory and sets it as the device wallpaper.
     * doInBackground returns "1" on success, "2" if the file already exists and "0" on failure.
     */
    public class WallDownloadTask extends AsyncTask<String, Void, String> {
        String action;
        File file;
        /**
         * Shadows the activity's progressDialog: each task shows and dismisses its own dialog.
         */
        private ProgressDialog progressDialog;

        WallDownloadTask(String action) {
            this.action = action;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                // For "set" the image is decoded straight from the stream, and no file is written.
                if (action.equals("set")) {
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    InputStream input = connection.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(input);
                    input.close();
                    // decodeStream gives null for data that is not an image, which counts as
                    // failure.
                    if (bitmap == null)
                        return "0";
                    WallpaperManager.getInstance(WallPaperDetailsActivity.this).setBitmap(bitmap);
                    return "1";
                }
                String link = url.getPath();
                File dir = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
                // The result of mkdirs is not checked. If the folder cannot be made, the write
                // below throws and the task returns "0".
                dir.mkdirs();
                // The file name is the last path segment of the URL, without any query. For
                // example, a path of /images/sakura.jpg gives "sakura.jpg".
                file = new File(dir, link.substring(link.lastIndexOf('/') + 1));
                // Any existing file of that name skips the download and returns "2", whatever its
                // contents.
                if (file.exists())
                    return "2";
                try {
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    InputStream input = connection.getInputStream();
                    FileOutputStream output = new FileOutputStream(file);
                    byte[] data = new byte[4096];
                    int count;
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }
                    output.close();
                    input.close();
                } catch (Exception e) {
                    // A partial file would later count as already saved.
                    file.delete();
                    throw e;
                }
                // Only saves are passed to the media scanner so they appear in galleries. Shared
                // files stay in the same folder without a scan.
                if (action.equals("save"))
                    MediaScannerConnection.scanFile(WallPaperDetailsActivity.this, new String[]{file.getAbsolutePath()}, null, null);
                return "1";
            } catch (Exception e) {
                e.printStackTrace();
                return "0";
            }
        }

        @Override
        protected void onPostExecute(String args) {
            progressDialog.dismiss();
            // Any failure only shows a retry message. The switch below runs only for "1" or "2".
            if (args.equals("0")) {
                uiHelper.showMessage(rootLayout, getResources().getString(R.string.please_try_again));
                return;
            }
            switch (action) {
                case "save":
                    // The server download counter is bumped only for a fresh download.
                    if (args.equals("1")) {
                        // Counts the download on the server and refreshes the stats of the page
                        // that is on screen when the download ends.
                        fetchWallpaperInfo(viewPager.getCurrentItem(), "download_wallpaper");
                        uiHelper.showMessage(rootLayout, getResources().getString(R.string.wallpaper_saved));
                    } else
                        uiHelper.showMessage(rootLayout, getResources().getString(R.string.wallpaper_already_saved));
                    break;
                // A "2" is treated like a "1" here, so an existing file of that name is shared as
                // it is.
                case "share":
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    // FileProvider turns the file into a content URI under this authority, and the
                    // read grant lets the chosen app open it.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(WallPaperDetailsActivity.this, "com.bradavik.animeamino.fileprovider", file));
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_wallpaper));
                    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_wallpaper)));
                    break;
                case "set":
                    uiHelper.showMessage(rootLayout, getResources().getString(R.string.wallpaper_set));
                    break;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(WallPaperDetailsActivity.this, AlertDialog.THEME_HOLO_LIGHT);
            // The message mentions downloading only for saves; share and set show "please wait".
            progressDialog.setMessage(action.equals("save") ? getResources().getString(R.string.downloading_wallpaper) : getResources().getString(R.string.please_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }
    }
}
