/*
 * Shows a paged grid of wallpapers for one category, with an optional color filter row and a
 * search box in the menu. The category comes from the fragment arguments. onCreateView wires the
 * grid, scroll listeners and filter, then calls loadWallpapers. That method fetches the current
 * page over the network or, when offline, reads the local cache instead. Each fetched batch is
 * cached, appended to the wallpapers list and passed to setupAdapter, which builds the adapter on
 * a first load and only refreshes it while loadingMore is set. The page, loadingMore and
 * reachedEnd fields hold paging state between these calls and are reset together when a color
 * filter is applied.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavik.adapters.ColorPickerAdapter;
import com.bradavik.adapters.ImageWallAdapter2;
import com.bradavik.animeamino.R;
import com.bradavik.animeamino.SearchWallActivity;
import com.bradavik.animeamino.WallPaperDetailsActivity;
import com.bradavik.network.WallpaperListTask;
import com.bradavik.callback.ItemClickListener;
import com.bradavik.callback.PositionListener;
import com.bradavik.callback.WallpaperListLoadListener;
import com.bradavik.model.ColorItem;
import com.bradavik.model.Wallpaper;
import com.bradavik.utils.ApiClient;
import com.bradavik.utils.AppConfig;
import com.bradavik.utils.AppPreferences;
import com.bradavik.utils.EndlessScrollListener;
import com.bradavik.utils.RecyclerItemClickListener;
import com.bradavik.utils.WallpaperDbHelper;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

public class WallByCatFragment extends Fragment {

    String categoryId, categoryName;
    TextView emptyView;
    ArrayList<Wallpaper> wallpapers;
    String orientation;
    /**
     * colorFilter is the selection string passed to both the network request and the cache query;
     * it stays empty until the Go button is pressed.
     */
    String fromScreen = "", colorFilter = "";
    AppPreferences prefs;
    ImageWallAdapter2 wallAdapter;
    ColorPickerAdapter colorAdapter;
    RecyclerView wallRecycler, colorsRecycler;
    GridLayoutManager gridLayoutManager;
    ProgressBar progressBar;
    WallpaperListTask wallTask;
    WallpaperDbHelper wallCache;
    ApiClient wallActions;
    FloatingActionButton scrollToTopButton;
    /**
     * reachedEnd stops further page requests once a batch comes back empty or the data came from
     * the cache; loadingMore tells setupAdapter to refresh the existing adapter instead of
     * building a new one.
     */
    Boolean reachedEnd = false, loadingMore = false;
    /**
     * Page number sent with the next request; it starts at 1 and advances only after a non-empty
     * batch, so a batch that returns nothing leaves it unchanged.
     */
    int page = 1;
    ItemClickListener itemClickListener;
    RelativeLayout colorsLayout;
    ArrayList<ColorItem> colorList;
    Button colorsGoButton;

    /**
     * Submitting a search stores the query in the static AppConfig.searchQuery and opens
     * SearchWallActivity with no extras, so the query reaches it only through that static field;
     * returning true marks the submit as handled.
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            AppConfig.searchQuery = query;
            Intent in = new Intent(getActivity(), SearchWallActivity.class);
            startActivity(in);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves typing to the SearchView's default handling, so no live
            // filtering happens.
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_wall_by_cat, container, false);
        prefs = new AppPreferences(getActivity());
        orientation = prefs.getWallType();

        // Landscape wallpapers get two columns and every other orientation gets three.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        if (orientation.equals(getString(R.string.landscape))) {
            gridLayoutManager.setSpanCount(2);
        } else {
            gridLayoutManager.setSpanCount(3);
        }

        itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClick(int position, String from) {
                Intent going = new Intent(getActivity(), WallPaperDetailsActivity.class);
                going.putExtra("pos", position);
                // The shared static list is refilled with this fragment's current wallpapers so
                // that the index stored under "pos" points into the same items the user saw.
                AppConfig.wallpaperList.clear();
                AppConfig.wallpaperList.addAll(wallpapers);
                startActivity(going);
            }
        };

        wallCache = new WallpaperDbHelper(getActivity());
        // ApiClient receives itemClickListener here, and it also supplies the network check, the
        // request builder and the tap handling used below.
        wallActions = new ApiClient(getActivity(), itemClickListener);
        wallCache.loadAbout();
        // The fragment must be created with an arguments bundle; without one this line throws a
        // NullPointerException.
        categoryId = getArguments().getString("cid");
        categoryName = getArguments().getString("cname");
        fromScreen = getArguments().getString("from");
        wallpapers = new ArrayList<>();

        colorsLayout = view.findViewById(R.id.layout_colors);
        // The color row is built only when the filter is enabled and the static color list has
        // entries; otherwise the whole layout is hidden.
        if(AppConfig.showColorFilter && AppConfig.colorList.size() > 0) {
            colorList = new ArrayList<>();
            colorsRecycler = view.findViewById(R.id.rv_wall_colors);
            colorsRecycler.setHasFixedSize(true);
            LinearLayoutManager colorsLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            colorsRecycler.setLayoutManager(colorsLayoutManager);
            colorsRecycler.setNestedScrollingEnabled(false);
            colorAdapter = new ColorPickerAdapter(getActivity(), AppConfig.colorList);
            colorsRecycler.setAdapter(colorAdapter);

            colorsGoButton = view.findViewById(R.id.button_colors_go);
            colorsGoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Applying a filter restarts paging. Cancelling the running task keeps a late
                    // result from appending to the cleared list. Detaching the adapter drops the
                    // item count to zero, which lets EndlessScrollListener reset its own counters.
                    colorFilter = colorAdapter.getSelectedColors();
                    if(wallTask != null) wallTask.cancel(true);
                    wallpapers.clear();
                    if(wallAdapter != null) wallRecycler.setAdapter(null);
                    page = 1;
                    // loadingMore is set to false so setupAdapter builds a fresh adapter for the
                    // filtered first page.
                    loadingMore = false;
                    reachedEnd = false;
                    loadWallpapers();
                }
            });

            colorsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
                @Override
                public void onItemClick(View view, int position) {
                    // A tap on a color only toggles its selection; nothing reloads until the Go
                    // button is pressed.
                    colorAdapter.toggleSelection(position);
                }
            }));
        } else {
            colorsLayout.setVisibility(View.GONE);
        }

        progressBar = view.findViewById(R.id.pb_wallcat);
        emptyView = view.findViewById(R.id.tv_empty_wallcat);
        scrollToTopButton = view.findViewById(R.id.fab);

        wallRecycler = view.findViewById(R.id.rv_wall_by_cat);
        wallRecycler.setHasFixedSize(true);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The adapter's footer row spans the full width (2 or 3 cells), while every
                // wallpaper takes one cell.
                return wallAdapter.isFooterPosition(position) ? gridLayoutManager.getSpanCount() : 1;
            }
        });

        wallRecycler.setLayoutManager(gridLayoutManager);

        wallRecycler.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The page argument is ignored, and the fragment's own page field decides what is
                // fetched.
                if(!reachedEnd) {
                    // Posting with zero delay moves the load out of the scroll callback to a later
                    // turn of the main message loop, so the adapter is not changed while
                    // RecyclerView is still dispatching the scroll.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingMore = true;
                            loadWallpapers();
                        }
                    }, 0);
                } else {
                    // Once past the end, the footer progress item is removed instead of fetching
                    // another page.
                    wallAdapter.hideProgress();
                }
            }
        });

        wallRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The button appears from position 7 on, which in a three-column grid is inside
                // the third row.
                if(gridLayoutManager.findFirstVisibleItemPosition() > 6) scrollToTopButton.show();
                else scrollToTopButton.hide();
            }
        });

        scrollToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wallRecycler.smoothScrollToPosition(0);
            }
        });

        loadWallpapers();
        // This makes the host call onCreateOptionsMenu below.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first replaces any items added by the host activity with the single search
        // item.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void loadWallpapers() {
        // The online path requests one page for the current orientation, category and color
        // filter; the offline path reads every matching cached row at once.
        if(wallActions.isNetworkAvailable()) {
            wallTask = new WallpaperListTask(new WallpaperListLoadListener() {
                @Override
                public void onEmpty() {
                    // Only when nothing is shown yet is the category's cached list deleted and the
                    // spinner shown.
                    if(wallpapers.size() == 0) {
                        wallCache.deleteByCid("catlist", categoryId);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoaded(String from, ArrayList<Wallpaper> wallpaperArrayList) {
                    // The update is skipped once the fragment is detached, because getActivity()
                    // and the views would then be unusable.
                    if(getActivity() != null) {
                        if(wallpaperArrayList.size() == 0) {
                            reachedEnd = true;
                            // wallAdapter is still null when the very first page comes back empty,
                            // so the resulting exception is caught and only logged.
                            try {
                                wallAdapter.hideProgress();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            updateEmptyState();
                        } else {
                            // Each received wallpaper is written to the cache under "catlist" so
                            // the offline path can show it later.
                            for(int i = 0; i < wallpaperArrayList.size(); i++) {
                                wallCache.insertWallpaper(wallpaperArrayList.get(i), "catlist");
                            }

                            // For example, after page 1 returns items, page becomes 2 and the next
                            // scroll-triggered load asks for page 2.
                            page++;
                            wallpapers.addAll(wallpaperArrayList);
                            progressBar.setVisibility(View.INVISIBLE);
                            setupAdapter();
                        }
                    }
                }
            }, wallActions.buildRequest("get_wallpaper", page, "", orientation, categoryId, "", "", "", "", "", "", "", colorFilter, ""));
            wallTask.execute();
        } else {
            // loadingMore is cleared so that setupAdapter builds a new adapter over the replaced
            // list instead of notifying an adapter that still holds the old list.
            loadingMore = false;
            // The list field is replaced, not appended to, with cached rows filtered by category,
            // orientation and color.
            wallpapers = wallCache.getCatlistWallpapers(categoryId, orientation, colorFilter);
            setupAdapter();
            reachedEnd = true;
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    private void updateEmptyState() {
        // This toggles between the grid and the empty message based on the size of the list.
        progressBar.setVisibility(View.INVISIBLE);
        if(wallpapers.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            wallRecycler.setVisibility(View.GONE);
        } else {
            wallRecycler.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    public void setupAdapter() {
        // A new adapter over the wallpapers list is built only on a first or reset load; later
        // pages are appended to that same list, so notifyDataSetChanged is enough.
        if(!loadingMore) {
            wallAdapter = new ImageWallAdapter2(getActivity(), orientation, wallpapers, new PositionListener() {
                @Override
                public void onPositionSelected(int position) {
                    // Taps go to ApiClient.handleItemClick with an empty from string.
                    wallActions.handleItemClick(position, "");
                }
            });
            AnimationAdapter animWallAdapter = new AlphaInAnimationAdapter(wallAdapter);
            // setFirstOnly(true) fades each item in only on its first appearance and not on every
            // rebind while scrolling; the 0.5 overshoot tension adds a slight bounce over 500 ms.
            animWallAdapter.setFirstOnly(true);
            animWallAdapter.setDuration(500);
            animWallAdapter.setInterpolator(new OvershootInterpolator(.5f));
            wallRecycler.setAdapter(animWallAdapter);
            updateEmptyState();
        } else {
            wallAdapter.notifyDataSetChanged();
        }
    }
}
