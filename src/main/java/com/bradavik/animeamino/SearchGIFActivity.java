/*
 * Shows a three-column grid of GIF search results for the query held in AppConfig.searchQuery, and
 * runs the search again when a new query is submitted from the toolbar SearchView. onCreate builds
 * the views and calls loadGifs. With a network, loadGifs starts a GifListTask whose listener
 * clears items, shows the spinner, then appends the results and calls setupAdapter. Without one,
 * it shows the current list at once. setupAdapter wraps a new SearchableImageWallAdapter in a
 * fade-in animation and switches between the grid and the empty message.
 */
package com.bradavik.animeamino;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradavik.adapters.SearchableImageWallAdapter;
import com.bradavik.callback.ColorListLoadListener;
import com.bradavik.callback.ItemClickListener;
import com.bradavik.callback.PositionListener;
import com.bradavik.model.Category2;
import com.bradavik.network.GifListTask;
import com.bradavik.utils.AppConfig;
import com.bradavik.utils.ApiClient;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;

public class SearchGIFActivity extends AppCompatActivity {
    SearchableImageWallAdapter adapter;
    ArrayList<Category2> items;
    ProgressBar progressBar;
    ApiClient adHelper;
    ItemClickListener itemClickListener;
    TextView emptyView;
    RecyclerView recyclerView;
    GifListTask loadTask;
    Toolbar toolbar;
    GridLayoutManager gridLayoutManager;
    Boolean offline = false;
    /**
     * Only a submitted query triggers a search; onQueryTextChange returns false, so typing alone
     * loads nothing and the SearchView keeps its default handling.
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // The query is stored globally because loadGifs reads it from AppConfig rather than
            // taking a parameter.
            AppConfig.searchQuery = query;
            loadGifs();
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };

    private void loadGifs() {
        if (adHelper.isNetworkAvailable()) {
            // The query is the sixth argument, with spaces turned into %20, so "naruto run" is
            // sent as "naruto%20run"; no other characters are encoded.
            loadTask = new GifListTask(new ColorListLoadListener() {
                @Override
                public void onEmpty() {
                    // Cleared at the start so the addAll in onLoaded leaves only this search's
                    // results in the list.
                    items.clear();
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoaded(String output, ArrayList<Category2> result) {
                    // Appends to the list cleared in onEmpty. The result must be non-null, since
                    // addAll throws on null.
                    items.addAll(result);
                    progressBar.setVisibility(View.INVISIBLE);
                    setupAdapter();
                }
            }, adHelper.buildRequest("search_gif", 0, "",
                    "", "", AppConfig.searchQuery.replace(" ", "%20"),
                    "", "", "", "", "", "",
                    "", ""));
            // Starts the load; the listener above updates the list and the views when it reports
            // back.
            loadTask.execute();
        } else {
            // Offline, the grid is built over whatever items holds, which is empty on the first
            // load, so updateEmptyState shows the empty message.
            setupAdapter();
            offline = true;
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Keeps exactly one of the grid and the empty message visible, chosen by whether items has any
     * entries.
     */
    private void updateEmptyState() {
        if (items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that view inflation in this activity goes through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Builds a new adapter on every call, over the same items list. setFirstOnly(true) fades in
     * each cell only on its first appearance, over 500 ms, with an overshoot tension of 0.9.
     */
    public void setupAdapter() {
        adapter = new SearchableImageWallAdapter(this, items, new PositionListener() {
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
        updateEmptyState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wall_by_cat);

        // Copies items into AppConfig.gifList at the moment of the tap, so the details screen gets
        // the list as it is then. Clearing first stops a previous screen's list from staying at
        // the front.
        itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClick(int position, String from) {
                Intent i = new Intent(SearchGIFActivity.this, GIFsDetailsActivity.class);
                i.putExtra("pos", position);
                AppConfig.gifList.clear();
                AppConfig.gifList.addAll(items);
                startActivity(i);
            }
        };

        // Must exist before loadGifs, which uses it for the network check and to build the
        // request.
        adHelper = new ApiClient(this, itemClickListener);
        adHelper.styleStatusBar(this.getWindow());
        adHelper.styleWindow(this.getWindow());

        toolbar = (Toolbar) findViewById(R.id.toolbar_wall_by_cat);
        toolbar.setTitle(AppConfig.searchQuery);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LinearLayout layout = (LinearLayout) findViewById(R.id.ll_ad_search);
        adHelper.showBannerAd(layout);

        // Created before loadGifs, because both the offline branch and updateEmptyState read it.
        items = new ArrayList<>();

        progressBar = (ProgressBar) findViewById(R.id.pb_wallcat);
        emptyView = (TextView) findViewById(R.id.tv_empty_wallcat);


        recyclerView = (RecyclerView) findViewById(R.id.rv_wall_by_cat);
        recyclerView.setHasFixedSize(true);
        gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Called last because it touches progressBar, emptyView and recyclerView, which are all
        // assigned above.
        loadGifs();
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
