/*
 * Shows a grid of wallpaper search results for AppConfig.searchQuery, filtered by the preferred
 * orientation and, optionally, by colors picked in a horizontal color row. onCreate reads the
 * orientation, which sets the grid's column count and is sent with every request. It then sets up
 * the color row when it is enabled, and calls loadWallpapers. Each load sends the query,
 * orientation and selectedColor; results are appended to wallpapers and shown through
 * setupAdapter. That method creates the adapter once and afterwards only notifies it. The Go
 * button reruns the search with the selected colors, and submitting a new query reruns it with the
 * current colors.
 */
package com.bradavik.animeamino;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavik.adapters.ColorPickerAdapter;
import com.bradavik.adapters.FilterableImageAdapter;
import com.bradavik.callback.ItemClickListener;
import com.bradavik.callback.PositionListener;
import com.bradavik.callback.WallpaperListLoadListener;
import com.bradavik.model.ColorItem;
import com.bradavik.model.Wallpaper;
import com.bradavik.network.WallpaperListTask;
import com.bradavik.utils.AppConfig;
import com.bradavik.utils.ApiClient;
import com.bradavik.utils.AppPreferences;
import com.bradavik.utils.RecyclerItemClickListener;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;

public class SearchWallActivity extends AppCompatActivity {
    FilterableImageAdapter adapter;
    ArrayList<Wallpaper> wallpapers;
    ProgressBar progressBar;
    ApiClient adHelper;
    ItemClickListener itemClickListener;
    TextView emptyView;
    RecyclerView recyclerView;
    WallpaperListTask loadTask;
    Toolbar toolbar;
    GridLayoutManager gridLayoutManager;
    /**
     * Read once in onCreate from AppPreferences. It is compared against R.string.landscape, passed
     * to the adapter, and sent as the request's fourth argument.
     */
    String orientation;
    ColorPickerAdapter colorAdapter;
    Button colorsButton;
    ArrayList<ColorItem> colors;
    RecyclerView colorRecyclerView;
    RelativeLayout colorsLayout;
    AppPreferences prefs;
    /**
     * Stays empty until the Go button copies the adapter's selection into it. It is sent as the
     * thirteenth request argument.
     */
    String selectedColor = "";
    /**
     * Only a submitted query triggers a load. The new query is stored in AppConfig, where
     * loadWallpapers reads it.
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            AppConfig.searchQuery = query;
            loadWallpapers();
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };

    private void loadWallpapers() {
        if (adHelper.isNetworkAvailable()) {
            // Arguments in order: "search_wallpaper", 0, "", orientation, "", the query with
            // spaces as %20, six empty strings, selectedColor, "". For example, "blue sky" becomes
            // "blue%20sky".
            loadTask = new WallpaperListTask(new WallpaperListLoadListener() {
                @Override
                public void onEmpty() {
                    // Cleared here so the addAll in onLoaded leaves only this request's results.
                    wallpapers.clear();
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoaded(String output, ArrayList<Wallpaper> result) {
                    // Appends to the same list object the adapter was built with. After the first
                    // load, setupAdapter only needs to call notifyDataSetChanged.
                    wallpapers.addAll(result);
                    progressBar.setVisibility(View.INVISIBLE);
                    setupAdapter();
                }
            }, adHelper.buildRequest("search_wallpaper", 0, "",
                    orientation, "", AppConfig.searchQuery.replace(" ", "%20"),
                    "", "", "", "", "", "",
                    selectedColor, ""));
            loadTask.execute();
        } else {
            // Offline, the existing list is shown as it is, so an empty list brings up the empty
            // message.
            setupAdapter();
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    private void updateEmptyState() {
        if (wallpapers.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public void setupAdapter() {
        // The adapter and its animation wrapper are created only on the first call. Later calls
        // notify the existing adapter and rely on it reading the same wallpapers list that loads
        // and the Go button change.
        if (adapter == null) {
            adapter = new FilterableImageAdapter(this, orientation,
                    wallpapers, new PositionListener() {
                @Override
                public void onPositionSelected(int position) {
                    adHelper.handleItemClick(position, "");
                }
            });
            AnimationAdapter animAdapter = new AlphaInAnimationAdapter(adapter);
            animAdapter.setFirstOnly(true);
            animAdapter.setDuration(500);
            animAdapter.setInterpolator(new OvershootInterpolator(.9f));
            recyclerView.setAdapter(animAdapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        updateEmptyState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wall_by_cat);

        prefs = new AppPreferences(this);
        orientation = prefs.getWallType();

        // Starts with three columns, then picks the count by orientation: landscape gets 2 and
        // anything else gets 3.
        gridLayoutManager = new GridLayoutManager(this, 3);

        if (orientation.equals(getString(R.string.landscape))) {
            gridLayoutManager.setSpanCount(2);
        } else {
            gridLayoutManager.setSpanCount(3);
        }

        // Copies wallpapers into AppConfig.wallpaperList at the moment of the tap, clearing it
        // first, so the details screen opened at "pos" sees the current results.
        itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClick(int position, String from) {
                Intent i = new Intent(SearchWallActivity.this, WallPaperDetailsActivity.class);
                i.putExtra("pos", position);
                AppConfig.wallpaperList.clear();
                AppConfig.wallpaperList.addAll(wallpapers);
                startActivity(i);
            }
        };

        // Must be built before loadWallpapers, which uses it for the network check and to build
        // the request.
        adHelper = new ApiClient(this, itemClickListener);
        adHelper.styleStatusBar(this.getWindow());
        adHelper.styleWindow(this.getWindow());

        toolbar = (Toolbar) findViewById(R.id.toolbar_wall_by_cat);
        toolbar.setTitle(AppConfig.searchQuery);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LinearLayout layout = (LinearLayout) findViewById(R.id.ll_ad_search);
        adHelper.showBannerAd(layout);

        // Created before the color row's click handler and before loadWallpapers, both of which
        // read or clear it.
        wallpapers = new ArrayList<>();

        colorsLayout = (RelativeLayout) findViewById(R.id.layout_colors);

        // The color row is shown only when AppConfig.showColorFilter is true and at least one color is
        // configured. Otherwise the whole layout is hidden and selectedColor stays empty.
        if (AppConfig.showColorFilter && AppConfig.colorList.size() > 0) {
            //initialize colors
            colors = new ArrayList<>();

            // A single horizontal row of colors. Nested scrolling is turned off so it does not
            // join the page's scroll.
            colorRecyclerView = (RecyclerView) findViewById(R.id.rv_wall_colors);
            colorRecyclerView.setHasFixedSize(true);
            LinearLayoutManager manager = new LinearLayoutManager(this,
                    LinearLayoutManager.HORIZONTAL, false);
            colorRecyclerView.setLayoutManager(manager);
            colorRecyclerView.setNestedScrollingEnabled(false);

            colorAdapter = new ColorPickerAdapter(this, AppConfig.colorList);
            colorRecyclerView.setAdapter(colorAdapter);

            colorsButton = (Button) findViewById(R.id.button_colors_go);
            // Reads the chosen colors, then stops any running load with cancel(true). It empties
            // the list and refreshes the adapter so the old results disappear at once, then loads
            // again. The adapter is null until the first load finishes, so the null check covers
            // pressing Go before then.
            colorsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedColor = colorAdapter.getSelectedColors();
                    if (loadTask != null) loadTask.cancel(true);
                    wallpapers.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    loadWallpapers();
                }
            });

            // Tapping a color only toggles its selection in the adapter. Nothing reloads until the
            // Go button is pressed.
            colorRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this,
                    new RecyclerItemClickListener.ItemClickCallback() {
                        @Override
                        public void onItemClick(View view, int position) {
                            colorAdapter.toggleSelection(position);
                        }
                    }));
        } else {
            colorsLayout.setVisibility(View.GONE);
        }


        // Assigned before loadWallpapers runs, because its listener and updateEmptyState use these
        // views.
        progressBar = (ProgressBar) findViewById(R.id.pb_wallcat);
        emptyView = (TextView) findViewById(R.id.tv_empty_wallcat);

        recyclerView = (RecyclerView) findViewById(R.id.rv_wall_by_cat);
        recyclerView.setHasFixedSize(true);
        // Uses the grid whose span count was set from the orientation above.
        recyclerView.setLayoutManager(gridLayoutManager);
        loadWallpapers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.menu_search);

        // Shows the search icon in the bar when there is room, and expands it into the SearchView
        // only when it is tapped.
        searchItem
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search)
                .getActionView();
        searchView.setOnQueryTextListener(searchListener);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves exactly like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
