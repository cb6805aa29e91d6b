/*
 * Lists the GIFs kept in the local store in a three-column grid. Search filters the grid as the
 * user types, and a floating button scrolls back to the top. Data is read once, synchronously, in
 * onCreateView, so the progress bar and colour strip of the shared wallpaper layout are hidden. A
 * tap goes from the adapter's PositionListener to apiClient.handleItemClick. apiClient is built
 * with clickListener, which maps the tapped item back to its index in items. clickListener then
 * copies items into the static AppConfig.gifList and opens GIFsDetailsActivity at that index.
 */
package com.bradavik.browse;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavik.adapters.SearchableImageWallAdapter;
import com.bradavik.animeamino.GIFsDetailsActivity;
import com.bradavik.animeamino.R;
import com.bradavik.callback.ItemClickListener;
import com.bradavik.callback.PositionListener;
import com.bradavik.model.Category2;
import com.bradavik.utils.ApiClient;
import com.bradavik.utils.AppConfig;
import com.bradavik.utils.WallpaperDbHelper;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;

public class GifFragment extends Fragment {

    RelativeLayout colorsLayout;

    RecyclerView recyclerView;
    ProgressBar progressBar;
    TextView emptyView;

    ApiClient apiClient;
    WallpaperDbHelper localStore;
    GridLayoutManager layoutManager;

    SearchableImageWallAdapter adapter;
    /**
     * The full GIF list read from the local store. The adapter is built on it, and it is copied
     * into AppConfig.gifList on each open.
     */
    ArrayList<Category2> items;

    ItemClickListener clickListener;
    SearchView searchView;
    FloatingActionButton fab;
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
     * Returns the first position in items whose id equals key, or 0 when none matches, so an
     * unknown key opens the first GIF. Example: with ids x, y, looking up y gives 1. key must be
     * non-null.
     */
    private int indexOfItem(String key) {
        int index = 0;
        for (int i = 0; i < items.size(); i++) {
            if (key.equals(items.get(i).getId())) {
                index = i;
                break;
            }
        }
        return index;
    }


    private void updateEmptyState() {
        if (items.size() == 0) {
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
    public static GifFragment newInstance(int position) {
        GifFragment f = new GifFragment();
        Bundle args = new Bundle();
        args.putInt("pos", position);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle bundle) {
        View v = inflater.inflate(R.layout.fragment_wallpaper, container, false);
        position = getArguments().getInt("pos");

        clickListener = new ItemClickListener() {
            @Override
            public void onItemClick(int index, String from) {
                // Turns the adapter position, which can differ from the list position once search
                // filtering is applied, into an index in items through the item id.
                index = indexOfItem(adapter.getImageId(index));
                Intent intent = new Intent(getActivity(), GIFsDetailsActivity.class);
                intent.putExtra("pos", index);
                // gifList is cleared and refilled from items before starting the activity, so the
                // "pos" extra refers to the same order as items.
                AppConfig.gifList.clear();
                AppConfig.gifList.addAll(items);
                startActivity(intent);
            }
        };

        localStore = new WallpaperDbHelper(getActivity());
        apiClient = new ApiClient(getActivity(), clickListener);
        items = new ArrayList<>();
        // Read once here. The list is not refreshed while this view exists, so changes in the
        // store show only after the view is rebuilt.
        items.addAll(localStore.getGifs());

        colorsLayout = (RelativeLayout) v.findViewById(R.id.layout_colors);
        // The colour filter in the shared layout is not used for GIFs.
        colorsLayout.setVisibility(View.GONE);

        progressBar = (ProgressBar) v.findViewById(R.id.pb_wall);
        progressBar.setVisibility(View.GONE);
        emptyView = (TextView) v.findViewById(R.id.tv_empty_wall);
        fab = (FloatingActionButton) v.findViewById(R.id.fab);

        recyclerView = (RecyclerView) v.findViewById(R.id.rv_wall);
        recyclerView.setHasFixedSize(true);

        layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);

        // Selections go to apiClient, which was built with clickListener, so a tap ends up in
        // clickListener.onItemClick.
        adapter = new SearchableImageWallAdapter(getActivity(), items, new PositionListener() {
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

        // Checked once, since items is already filled at this point.
        updateEmptyState();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Shows the button once the first visible position passes 6 and hides it
                // otherwise. In a three-column grid, position 7 is the second cell of the third
                // row, so the button appears once the first two rows have scrolled out of view.
                // With an empty grid the position is -1, which hides the button.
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
