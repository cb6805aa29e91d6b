/*
 * Shows a paged grid of wallpapers for one sort mode taken from the "pos" argument: 0 latest, 1
 * most viewed, 2 most rated, 3 recent rows from local storage. While online, loadWallpapers
 * fetches one server page per call through WallpaperListTask and saves each result in the local
 * "latest" table. It reads from that table instead when offline or in mode 3. showWallpapers then
 * builds a new animated adapter or, when refreshing is set, notifies the existing one. The first
 * load runs from onCreateView, and later pages come from the endless scroll listener until
 * endReached is set. An optional color row restarts the list with the selected colors as
 * searchQuery.
 */
package com.bradavik.browse;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavik.adapters.ColorPickerAdapter;
import com.bradavik.adapters.ImageWallAdapter2;
import com.bradavik.animeamino.R;
import com.bradavik.animeamino.SearchWallActivity;
import com.bradavik.animeamino.WallPaperDetailsActivity;
import com.bradavik.callback.ItemClickListener;
import com.bradavik.callback.PositionListener;
import com.bradavik.callback.WallpaperListLoadListener;
import com.bradavik.model.ColorItem;
import com.bradavik.model.Wallpaper;
import com.bradavik.network.WallpaperListTask;
import com.bradavik.utils.ApiClient;
import com.bradavik.utils.AppConfig;
import com.bradavik.utils.AppPreferences;
import com.bradavik.utils.EndlessScrollListener;
import com.bradavik.utils.RecyclerItemClickListener;
import com.bradavik.utils.WallpaperDbHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import okhttp3.RequestBody;

public class WallpaperFragment2 extends Fragment {

    GridLayoutManager gridLayoutManager;
    RecyclerView wallRecycler, colorRecycler;
    ImageWallAdapter2 wallAdapter;
    AnimationAdapter animAdapter;
    ArrayList<Wallpaper> wallpapers;
    ArrayList<ColorItem> colorItems;
    ColorPickerAdapter colorAdapter;

    FloatingActionButton fab;
    CircularProgressBar progressBar;
    TextView emptyText;
    RelativeLayout colorsLayout;
    Button colorsGoButton;

    ApiClient apiClient;
    WallpaperDbHelper wallpaperDb;
    WallpaperListTask loadTask;
    ItemClickListener itemClickListener;

    /**
     * page is the next server page and advances only after a non-empty reply.
     */
    int page = 1;
    /**
     * endReached stops paging, and refreshing makes showWallpapers append instead of rebuilding.
     */
    Boolean endReached = false, refreshing = false;
    int sortMode;

    /**
     * orientation comes from the saved wallpaper type and filters both server requests and stored
     * rows. searchQuery starts empty and holds the selected colors once the filter is applied.
     */
    String orientation, searchQuery = "";
    AppPreferences settings;

    private void loadWallpapers() {
        // Recent mode appends stored rows to the current list, then drops to the shared tail
        // below, which ends paging after this single read.
        if (sortMode == 3) {
            // Load recent wallpapers
            wallpapers.addAll(wallpaperDb.getRecentWallpapers(settings.getWallType(), searchQuery, "30"));

        } else {
            if (apiClient.isNetworkAvailable()) {
                // Online
                RequestBody request = null;

                // Every request carries the page number, orientation and searchQuery, so an
                // applied color filter also holds for later pages.
                if (sortMode == 0) {
                    // Latest wallpapers
                    request = apiClient.buildRequest("get_latest", page,
                            "", orientation, "",
                            "", "", "", "", "",
                            "", "", searchQuery, "");

                } else if (sortMode == 1) {
                    // Most viewed
                    request = apiClient.buildRequest("get_wallpaper_most_viewed", page,
                            "", orientation, "",
                            "", "", "", "", "",
                            "", "", searchQuery, "");

                } else if (sortMode == 2) {
                    // most rated
                    request = apiClient.buildRequest("get_wallpaper_most_rated", page,
                            "", orientation, "",
                            "", "", "", "", "",
                            "", "", searchQuery, "");
                }

                loadTask = new WallpaperListTask(new WallpaperListLoadListener() {
                    @Override
                    public void onEmpty() {
                        // Only before anything is shown: latest mode empties the stored table,
                        // which onLoaded refills page by page, and the progress bar appears.
                        if (wallpapers.size() == 0) {
                            // Latest wallpapers - clear table
                            if (sortMode == 0) {
                                wallpaperDb.clearTable("latest");
                            }

                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoaded(String s, ArrayList<Wallpaper> walls) {
                        if (getActivity() != null) {

                            // An empty page means nothing more to fetch. If it is the first page,
                            // wallAdapter may still be null, and the catch below absorbs the
                            // exception from hideProgress.
                            if (walls.size() == 0) {
                                endReached = true;

                                try {
                                    wallAdapter.hideProgress();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Also hides the progress bar, and shows the empty text if no page
                                // has arrived.
                                updateEmptyState();

                            } else {

                                // Latest wallpapers - add to db
                                for (int i = 0; i < walls.size(); i++) {
                                    // Each fetched page is stored in the "latest" table whatever
                                    // the sort mode; the offline branch below reads all three
                                    // orders back from that table.
                                    wallpaperDb.insertWallpaper(walls.get(i), "latest");
                                }

                                page++;
                                wallpapers.addAll(walls);
                                showWallpapers();
                            }
                        }
                    }
                }, request);

                loadTask.execute();
                // Returning here skips the shared tail, which would otherwise set endReached
                // before the reply arrives and stop all paging.
                return;

            } else {
                // Offline
                refreshing = false;
                if (sortMode == 0) {
                    wallpapers = wallpaperDb.getWallpapersSorted("latest", "", orientation, searchQuery);
                } else if (sortMode == 1) {
                    wallpapers = wallpaperDb.getWallpapersSorted("latest", "views", orientation, searchQuery);
                } else if (sortMode == 2) {
                    wallpapers = wallpaperDb.getWallpapersSorted("latest", "rate", orientation, searchQuery);
                }
            }
        }

        // Reached only by recent mode and offline loads. Both deliver everything at once, so
        // paging ends here.
        showWallpapers();
        endReached = true;
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Update views
     */
    private void updateEmptyState() {
        // Hiding the progress bar here also covers the empty-reply path, which does not hide it
        // anywhere else.
        progressBar.setVisibility(View.INVISIBLE);

        if (wallpapers.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            wallRecycler.setVisibility(View.GONE);
        } else {
            wallRecycler.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.fragment_wallpaper, viewGroup, false);

        settings = new AppPreferences(getActivity());
        orientation = settings.getWallType();

        // Grid layout
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);

        // Landscape wallpapers get two wider columns; any other type gets three.
        if (orientation.equals(getString(R.string.landscape))) {
            gridLayoutManager.setSpanCount(2);

        } else {
            gridLayoutManager.setSpanCount(3);
        }

        // Pos arguments
        if (getArguments() != null) {
            sortMode = getArguments().getInt("pos");
        }

        // Item click callback
        itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClick(int pos, String type) {
                // Only the tapped position travels in the intent. The whole list is copied into
                // the shared static AppConfig.wallpaperList, cleared first.
                Intent i = new Intent(getActivity(), WallPaperDetailsActivity.class);
                i.putExtra("pos", pos);
                AppConfig.wallpaperList.clear();
                AppConfig.wallpaperList.addAll(wallpapers);

                startActivity(i);
            }
        };

        wallpaperDb = new WallpaperDbHelper(getActivity());
        apiClient = new ApiClient(getActivity(), itemClickListener);

        colorItems = new ArrayList<>();
        wallpapers = new ArrayList<>();

        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_wall);
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty_wall);
        colorsLayout = (RelativeLayout) rootView.findViewById(R.id.layout_colors);

        // The color row is used only when it is switched on and at least one color exists; otherwise
        // it is hidden and colorAdapter and colorRecycler stay null.
        if (AppConfig.showColorFilter && AppConfig.colorList.size() > 0) {
            colorsGoButton = (Button) rootView.findViewById(R.id.button_colors_go);

            colorRecycler = (RecyclerView) rootView.findViewById(R.id.rv_wall_colors);
            colorRecycler.setHasFixedSize(true);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()
                    , LinearLayoutManager.HORIZONTAL, false);


            colorRecycler.setLayoutManager(layoutManager);
            colorRecycler.setNestedScrollingEnabled(false);

            // Adapter
            colorAdapter = new ColorPickerAdapter(getActivity(), AppConfig.colorList);
            colorRecycler.setAdapter(colorAdapter);

            colorsGoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The selected colors become the searchQuery sent with requests and used to
                    // filter stored rows.
                    searchQuery = colorAdapter.getSelectedColors();
                    // A page still loading for the old filter is dropped.
                    if(loadTask != null) loadTask.cancel(true);

                    // Clearing and detaching first removes the old items while the filtered first
                    // page loads.
                    wallpapers.clear();
                    if(wallAdapter != null) wallRecycler.setAdapter(null);

                    // all but recent
                    if(sortMode != 3) {
                        // Other modes restart from page 1 with a new adapter. Recent mode needs no
                        // reset because it never pages: its first load sets endReached, so the
                        // scroll listener never sets refreshing for it.
                        page = 1;
                        refreshing = false;
                        endReached = false;
                    }

                    loadWallpapers();
                }
            });

            colorRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity()
                    , new RecyclerItemClickListener.ItemClickCallback() {
                @Override
                public void onItemClick(View view, int position) {
                    // A tap only toggles a color's selection; the list reloads only when the go
                    // button is pressed.
                    colorAdapter.toggleSelection(position);
                }
            }));

        } else {
            colorsLayout.setVisibility(View.GONE);
        }

        wallRecycler = (RecyclerView) rootView.findViewById(R.id.rv_wall);
        wallRecycler.setHasFixedSize(true);

        // Span size lookup
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The footer spans the full row, two or three columns depending on orientation.
                return wallAdapter.isFooterPosition(position) ? gridLayoutManager.getSpanCount() : 1;
            }
        });

        wallRecycler.setLayoutManager(gridLayoutManager);
        wallRecycler.setNestedScrollingEnabled(false);

        // Pagination callback
        wallRecycler.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!endReached) {
                    // The zero-delay post moves the load out of the scroll callback. Setting
                    // refreshing makes the next showWallpapers notify the existing adapter instead
                    // of replacing it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshing = true;
                            loadWallpapers();
                        }
                    }, 0);
                } else {
                    // Once the end is reached, hideProgress is called instead of asking for more.
                    wallAdapter.hideProgress();
                }
            }
        });

        wallRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Scroll up fab
                if (gridLayoutManager.findFirstVisibleItemPosition() > 6) {
                    fab.show();
                } else {
                    fab.hide();
                }
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scroll up
                wallRecycler.smoothScrollToPosition(0);
            }
        });

        // Unlike the GIF pages, loading starts as soon as the view is created, without waiting for
        // visibility.
        loadWallpapers();

        setHasOptionsMenu(true);

        return rootView;
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {

            // The intent carries no extra, so the query reaches SearchWallActivity only through
            // this shared static field.
            AppConfig.searchQuery = s;

            Intent i = new Intent(getActivity(), SearchWallActivity.class);
            startActivity(i);

            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            return false;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only the contents of menu_search in the menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.menu_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Display wallpapers
     */
    public void showWallpapers() {

        // New adapter unless another page is being appended
        if(!refreshing) {
            // The new adapter wraps the current wallpapers list object, so it also follows a list
            // replaced by the offline branch.
            wallAdapter = new ImageWallAdapter2(getActivity(), orientation, wallpapers, new PositionListener() {
                @Override
                public void onPositionSelected(int pos) {
                    apiClient.handleItemClick(pos, "");
                }
            });

            animAdapter = new AlphaInAnimationAdapter(wallAdapter);
            // Items fade in only the first time each position is bound, over 500 ms with an
            // overshoot tension of 0.9.
            animAdapter.setFirstOnly(true);
            animAdapter.setDuration(500);
            animAdapter.setInterpolator(new OvershootInterpolator(0.9f));

            wallRecycler.setAdapter(animAdapter);
            updateEmptyState();

        } else {
            // Later pages were added to the same list the adapter holds, so a full notify shows
            // them.
            wallAdapter.notifyDataSetChanged();
        }
    }
}
