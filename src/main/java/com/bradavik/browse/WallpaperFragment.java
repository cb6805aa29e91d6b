/*
 * Lists favourite wallpapers from the local store in a grid, filtered by the saved wallpaper type
 * and by an optional set of colours. The grid has two columns for the landscape type and three
 * otherwise. loadFavourites appends the store's results to wallpapers and either creates the
 * adapter or refreshes the existing one. The Go button clears the list and calls loadFavourites
 * again with the chosen colours. Taps go from the adapter through apiClient to clickListener.
 * clickListener copies the list into the static AppConfig.wallpaperList and opens
 * WallPaperDetailsActivity at the tapped index.
 */
package com.bradavik.browse;

import android.content.Intent;
import android.os.Bundle;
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
import com.bradavik.adapters.FilterableImageAdapter;
import com.bradavik.animeamino.R;
import com.bradavik.animeamino.WallPaperDetailsActivity;
import com.bradavik.callback.ItemClickListener;
import com.bradavik.callback.PositionListener;
import com.bradavik.model.ColorItem;
import com.bradavik.model.Wallpaper;
import com.bradavik.utils.ApiClient;
import com.bradavik.utils.AppConfig;
import com.bradavik.utils.AppPreferences;
import com.bradavik.utils.RecyclerItemClickListener;
import com.bradavik.utils.WallpaperDbHelper;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;

public class WallpaperFragment extends Fragment {

    RelativeLayout colorsLayout;
    RecyclerView colorsRecyclerView;
    Button goButton;
    ColorPickerAdapter colorAdapter;
    ArrayList<ColorItem> colors;
    /**
     * An empty string until Go is pressed, so the first load applies no colour choice.
     */
    String colorFilter = "";

    RecyclerView recyclerView;
    ProgressBar progressBar;
    TextView emptyView;

    ApiClient apiClient;
    WallpaperDbHelper localStore;
    GridLayoutManager layoutManager;

    FilterableImageAdapter adapter;
    ArrayList<Wallpaper> wallpapers;

    ItemClickListener clickListener;
    SearchView searchView;
    FloatingActionButton fab;
    /**
     * The wallpaper type from the preferences. It decides the column count and is passed to both
     * the store query and the adapter.
     */
    String selectedFilter;
    AppPreferences prefs;
    int position;

    /**
     * Attached in onCreateOptionsMenu, so searchView has been set by the time any callback here
     * runs.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            // Returns false so the search view handles a submit itself; typing has already applied
            // the filter.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Filters only while the search view is expanded. Returning true marks each change as
            // handled here.
            if (!searchView.isIconified() && adapter != null) {
                adapter.getFilter().filter(s);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    /**
     * Returns the first position in wallpapers whose id equals id, or 0 when none matches, so an
     * unknown key opens the first wallpaper. Example: with ids 5, 9, 12, looking up 12 gives 2. id
     * must be non-null.
     */
    private int indexOfWallpaper(String id) {
        int index = 0;
        for (int i = 0; i < wallpapers.size(); i++) {
            if (id.equals(wallpapers.get(i).getId())) {
                index = i;
                break;
            }
        }
        return index;
    }


    /**
     * Appends, so a caller that reloads must clear wallpapers first, as the Go button does.
     * Otherwise the old entries stay in front of the new ones. The first call builds the animated
     * adapter. Later calls only notify the existing adapter, which was given this same wallpapers
     * list. recyclerView, emptyView, localStore and apiClient must all be set before the first
     * call.
     */
    private void loadFavourites() {
        wallpapers.addAll(localStore.getWallpapersSorted("fav", "", selectedFilter, colorFilter));

        if (adapter == null) {
            adapter = new FilterableImageAdapter(getActivity(), selectedFilter, wallpapers, new PositionListener() {
                @Override
                public void onPositionSelected(int position) {
                    apiClient.handleItemClick(position, "");
                }
            });

            // Animates only the first appearance of each item, with a 500 ms fade and a slight
            // overshoot (tension 0.9).
            AnimationAdapter animAdapter = new AlphaInAnimationAdapter(adapter);
            animAdapter.setFirstOnly(true);
            animAdapter.setDuration(500);
            animAdapter.setInterpolator(new OvershootInterpolator(0.9f));

            recyclerView.setAdapter(animAdapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        updateEmptyState();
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

    /**
     * Stores the page index under "pos", and onCreateView reads it back from the arguments.
     */
    public static WallpaperFragment newInstance(int position) {
        WallpaperFragment f = new WallpaperFragment();
        Bundle args = new Bundle();
        args.putInt("pos", position);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle bundle) {
        View v = inflater.inflate(R.layout.fragment_wallpaper, container, false);
        position = getArguments().getInt("pos");

        prefs = new AppPreferences(getActivity());
        selectedFilter = prefs.getWallType();
        layoutManager = new GridLayoutManager(getActivity(), 3);
        // Two columns when the saved type equals the landscape string, and three for any other
        // type.
        if (selectedFilter.equals(getString(R.string.landscape))) {
            layoutManager.setSpanCount(2);
        } else {
            layoutManager.setSpanCount(3);
        }
        wallpapers = new ArrayList<>();

        colorsLayout = (RelativeLayout) v.findViewById(R.id.layout_colors);
        // The colour picker is set up only when it is switched on and colours exist. Otherwise
        // colorAdapter and goButton stay unset and the strip is hidden.
        if (AppConfig.showColorFilter && AppConfig.colorList.size() > 0) {
            colors = new ArrayList<>();

            colorsRecyclerView = (RecyclerView) v.findViewById(R.id.rv_wall_colors);
            colorsRecyclerView.setHasFixedSize(true);
            LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            colorsRecyclerView.setLayoutManager(manager);
            // The strip scrolls horizontally inside the page, and nested scrolling is turned off
            // for it.
            colorsRecyclerView.setNestedScrollingEnabled(false);

            goButton = (Button) v.findViewById(R.id.button_colors_go);
            goButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Takes the colours chosen so far and clears the grid, notifying the adapter
                    // so the old items disappear right away. Then it reloads from the store with
                    // the new colour filter.
                    colorFilter = colorAdapter.getSelectedColors();
                    wallpapers.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    loadFavourites();
                }
            });

            colorsRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
                @Override
                public void onItemClick(View view, int position) {
                    // A tap only toggles a colour in the picker. Nothing is reloaded until Go is
                    // pressed.
                    colorAdapter.toggleSelection(position);
                }
            }));

            colorAdapter = new ColorPickerAdapter(getActivity(), AppConfig.colorList);
            colorsRecyclerView.setAdapter(colorAdapter);
        } else {
            colorsLayout.setVisibility(View.GONE);
        }


        clickListener = new ItemClickListener() {
            @Override
            public void onItemClick(int index, String from) {
                // Turns the adapter position, which can differ from the list position once search
                // filtering is applied, into an index in wallpapers through the item key.
                index = indexOfWallpaper(adapter.getItemKey(index));
                Intent intent = new Intent(getActivity(), WallPaperDetailsActivity.class);
                intent.putExtra("pos", index);
                // wallpaperList is cleared and refilled from wallpapers before starting the
                // activity, so the "pos" extra refers to the same order as wallpapers.
                AppConfig.wallpaperList.clear();
                AppConfig.wallpaperList.addAll(wallpapers);
                startActivity(intent);
            }
        };

        localStore = new WallpaperDbHelper(getActivity());
        // apiClient gets clickListener, which the adapter's position callback reaches through
        // handleItemClick.
        apiClient = new ApiClient(getActivity(), clickListener);
        wallpapers = new ArrayList<>();

        progressBar = (ProgressBar) v.findViewById(R.id.pb_wall);
        progressBar.setVisibility(View.GONE);
        emptyView = (TextView) v.findViewById(R.id.tv_empty_wall);
        fab = (FloatingActionButton) v.findViewById(R.id.fab);

        recyclerView = (RecyclerView) v.findViewById(R.id.rv_wall);
        recyclerView.setHasFixedSize(true);

        // The manager must be set before loadFavourites attaches the adapter, and its span count
        // was already chosen from the wallpaper type.
        recyclerView.setLayoutManager(layoutManager);

        loadFavourites();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Shows the button once the first visible position passes 6 and hides it
                // otherwise. With three columns, position 7 sits in the third row. With two
                // columns it sits in the fourth row.
                int caughtPosition = layoutManager.findFirstVisibleItemPosition();
                if (caughtPosition > 6) {
                    fab.show();
                } else {
                    fab.hide();
                }
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.smoothScrollToPosition(0);
            }
        });

        setHasOptionsMenu(true); // enables the options menu
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears whatever items the menu already holds before adding this fragment's search item,
        // so only one search item is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        MenuItem menuItem = menu.findItem(R.id.menu_search);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_IF_ROOM);

        menuItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) menuItem.getActionView();
        searchView.setOnQueryTextListener(queryListener);

        super.onCreateOptionsMenu(menu, inflater);
    }
}
