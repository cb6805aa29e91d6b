/*
 * Shows the app's wallpaper categories in a three-column grid and opens a category's wallpapers
 * when one is tapped. onCreateView picks the data source: CategoryTask when the network is
 * available, or WallpaperDbHelper otherwise. Either path ends in setupAdapter, which builds the
 * adapter over the shared categories list. Touches in the grid go to apiClient.handleItemClick,
 * and apiClient is built with clickListener, whose handler turns the adapter position back into a
 * category. The search menu filters the adapter as the user types.
 */
package com.bradavik.browse;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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
import android.widget.TextView;

import com.bradavik.adapters.CategoryAdapter;
import com.bradavik.animeamino.MainActivity;
import com.bradavik.animeamino.R;
import com.bradavik.callback.ItemClickListener;
import com.bradavik.callback.ListLoadListener;
import com.bradavik.model.Category;
import com.bradavik.network.CategoryTask;
import com.bradavik.utils.ApiClient;
import com.bradavik.utils.AppPreferences;
import com.bradavik.utils.RecyclerItemClickListener;
import com.bradavik.utils.WallpaperDbHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;

public class CategoryFragment extends Fragment {

    RecyclerView recyclerView;
    CircularProgressBar progressBar;
    TextView emptyView;

    ApiClient apiClient;
    WallpaperDbHelper localStore;
    AppPreferences prefs;

    CategoryAdapter adapter;
    /**
     * Holds every loaded category. The adapter is built over this list, and clickListener looks up
     * the id, name and tag of the opened category here.
     */
    ArrayList<Category> categories;

    ItemClickListener clickListener;
    SearchView searchView;

    /**
     * Attached in onCreateOptionsMenu, so searchView has been set by the time any callback here
     * runs.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String s) {
            // Returns true to consume the submit, since typing has already applied the filter.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Filters only while the search view is expanded and the adapter exists. Before
            // setupAdapter has run, for example while the online load is pending, typing does
            // nothing.
            if (!searchView.isIconified() && adapter != null) {
                adapter.getFilter().filter(s);
                adapter.notifyDataSetChanged();
            }
            return false;
        }
    };


    /**
     * Shows the empty text instead of the grid when no categories were loaded. setupAdapter calls
     * it after each adapter build.
     */
    private void updateEmptyState() {
        if (categories.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the first position in categories whose id equals id, or 0 when none matches, so an
     * unknown id opens the first category. Example: with ids a, b, c, looking up c gives 2 and
     * looking up z gives 0. id must be non-null, because equals is called on it.
     */
    private int indexOfCategory(String id) {
        int index = 0;
        for (int i = 0; i < categories.size(); i++) {
            if (id.equals(categories.get(i).getId())) {
                index = i;
                break;
            }
        }
        return index;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_categories, container, false);

        // The position given here is the adapter's, which can differ from the position in
        // categories once the search filter is applied. The id is used to find the entry in the
        // full list.
        clickListener = new ItemClickListener() {
            @Override
            public void onItemClick(int position, String from) {

                int index = indexOfCategory(adapter.getCategoryId(position));
                WallByCatFragment fragment = new WallByCatFragment();
                Bundle bundle = new Bundle();
                bundle.putString("cid", categories.get(index).getId());
                bundle.putString("cname", categories.get(index).getName());
                bundle.putString("from", "");
                fragment.setArguments(bundle);

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Hides the fragment whose index in the manager's list equals the back-stack
                // count. With an empty back stack that is the fragment at index 0. Adding the new
                // fragment instead of replacing keeps the hidden one, so going back shows it
                // again.
                ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                // The category name serves as both the fragment tag and the back-stack entry name.
                ft.add(R.id.frame_layout, fragment, categories.get(index).getName());
                ft.addToBackStack(categories.get(index).getName());
                ft.commit();

                ((MainActivity) getActivity()).getSupportActionBar().setTitle(categories.get(index).getName());

            }


        };

        prefs = new AppPreferences(getActivity());
        localStore = new WallpaperDbHelper(getActivity());
        // apiClient receives clickListener, which is how grid taps passed to handleItemClick come
        // back to open a category.
        apiClient = new ApiClient(getActivity(), clickListener);

        categories = new ArrayList<>();

        progressBar = (CircularProgressBar) v.findViewById(R.id.pb_cat);
        emptyView = (TextView) v.findViewById(R.id.tv_empty_cat);
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_cat);

        // Three columns. Both load paths rely on this manager being set before setupAdapter
        // attaches an adapter.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(manager);

        // If online mode get data from server
        if (apiClient.isNetworkAvailable()) {
            new CategoryTask(getActivity(), new ListLoadListener() {
                @Override
                public void onEmpty() {
                    // Called before loading starts and shows the spinner. onLoaded hides it again.
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoaded(String data, ArrayList<Category> list) {
                    // Results are dropped when getActivity() is null, and the list then stays empty.
                    if (getActivity() != null) {
                        categories.addAll(list);
                        progressBar.setVisibility(View.INVISIBLE);
                        setupAdapter();
                    }
                }
            }, apiClient.buildRequest("get_category", 0, "", prefs.getWallType(), "", "", "", "", "", "", "", "", "", "")).execute();
        } else {
            // Get local data
            categories = localStore.getCategories();
            // setupAdapter runs only when the local store returned a list. Otherwise no adapter is
            // attached and the empty state is never updated.
            if (categories != null) {
                setupAdapter();
            }
            // The local read has already finished at this point, so the spinner is removed from
            // the layout entirely.
            progressBar.setVisibility(View.GONE);
        }

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                apiClient.handleItemClick(position, "");
            }
        }));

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

    /**
     * Creates a new adapter over categories on each call and wraps it in a fade-in animation.
     * Search filtering then works on the adapter created by the latest call.
     */
    public void setupAdapter() {
        adapter = new CategoryAdapter(getActivity(), categories);
        AnimationAdapter animAdapter = new AlphaInAnimationAdapter(adapter);
        // Animates only the first appearance of each item, with a 500 ms fade and a slight
        // overshoot (tension 0.9).
        animAdapter.setFirstOnly(true);
        animAdapter.setDuration(500);
        animAdapter.setInterpolator(new OvershootInterpolator(0.9f));
        recyclerView.setAdapter(animAdapter);
        updateEmptyState();
    }
}
