/*
 * Hosts three GifListFragment pages in a ViewPager, one per sort order, and keeps three text tabs
 * in step with the pager. A tab click restyles the tabs and moves the pager. A swipe reaches the
 * same styling through the page-change listener. The options menu adds a search box whose
 * submitted text is stored in AppConfig.searchQuery before SearchGIFActivity is opened.
 */
package com.bradavik.browse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavik.animeamino.R;
import com.bradavik.animeamino.SearchGIFActivity;
import com.bradavik.utils.ApiClient;
import com.bradavik.utils.AppConfig;

public class GifTabsFragment extends Fragment {

    ViewPager pager;
    TextView latestTab, popularTab, ratedTab;

    ApiClient apiClient;

    /**
     * Colors the chosen tab with the accent color and the selected background, and resets the
     * other two to white on the plain background. 0 is latest, 1 is popular, and any other value
     * is treated as rated.
     */
    private void selectTab(int pos) {
        if (pos == 0) {
            latestTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
            popularTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            ratedTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

            latestTab.setBackgroundResource(R.drawable.bg_tab_gifs_selected);
            popularTab.setBackgroundResource(R.drawable.bg_tab_gifs);
            ratedTab.setBackgroundResource(R.drawable.bg_tab_gifs);

        } else if (pos == 1) {
            popularTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
            latestTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            ratedTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

            popularTab.setBackgroundResource(R.drawable.bg_tab_gifs_selected);
            latestTab.setBackgroundResource(R.drawable.bg_tab_gifs);
            ratedTab.setBackgroundResource(R.drawable.bg_tab_gifs);

        } else {
            ratedTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
            popularTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            latestTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

            ratedTab.setBackgroundResource(R.drawable.bg_tab_gifs_selected);
            popularTab.setBackgroundResource(R.drawable.bg_tab_gifs);
            latestTab.setBackgroundResource(R.drawable.bg_tab_gifs);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gif, container, false);

        apiClient = new ApiClient(getActivity());

        // The child fragment manager makes the three list pages owned by this fragment rather than
        // by the activity.
        GifPagerAdapter adapter = new GifPagerAdapter(getChildFragmentManager());

        latestTab = (TextView) view.findViewById(R.id.tv_gif_latest);
        popularTab = (TextView) view.findViewById(R.id.tv_gif_popular);
        ratedTab = (TextView) view.findViewById(R.id.tv_gif_rated);

        pager = (ViewPager) view.findViewById(R.id.container_gifs);

        pager.setAdapter(adapter);
        // A limit of 3 covers more than the two neighbours any page can have, so no list page is
        // torn down while the user moves between tabs.
        pager.setOffscreenPageLimit(3);

        // The pager starts on page 0, so the latest tab is styled as selected to match.
        selectTab(0);

        latestTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tab is restyled at once. When the page actually changes, setCurrentItem also
                // fires onPageSelected, which applies the same styling again.
                selectTab(0);
                pager.setCurrentItem(0);
            }
        });

        popularTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(1);
                pager.setCurrentItem(1);
            }
        });

        ratedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(2);
                pager.setCurrentItem(2);
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Covers swipes, which do not go through the tab click handlers.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Required for onCreateOptionsMenu below to be called for this fragment.
        setHasOptionsMenu(true);

        return view;
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {

            // The intent carries no extra, so the query reaches SearchGIFActivity only through
            // this shared static field, which must be set before the activity starts.
            AppConfig.searchQuery = s;

            Intent i = new Intent(getActivity(), SearchGIFActivity.class);
            startActivity(i);

            // Returning true marks the submission as handled by this listener.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Returning false leaves typing to the SearchView's default handling.
            return false;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes any items already in the menu, so only the contents of
        // menu_search remain.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // The item shows in the bar when there is room, and its search view collapses back into
        // the icon.
        menu.findItem(R.id.menu_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * PagerAdapter
     */
    public class GifPagerAdapter extends FragmentPagerAdapter {
        GifPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            // Each position becomes the sortMode of its page: 0 latest, 1 most viewed, 2 most
            // rated.
            return GifListFragment.newInstance(pos);
        }

        @Override
        public int getCount() {
            // Must match the three tabs that selectTab styles.
            return 3;
        }
    }
}
