/*
 * Hosts the favourites pager and its two-text tab row, and keeps the highlighted tab matched to
 * the visible page. The tab texts and the pager drive each other: a tab click highlights the tab
 * and moves the pager, and a page swipe highlights the tab through onPageSelected. The pager
 * adapter builds each page with the page index and reads its page count from the pageCount field,
 * which onCreateView sets before creating the adapter.
 */
package com.bradavik.browse;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavik.animeamino.R;
import com.bradavik.utils.ApiClient;
import com.bradavik.utils.AppConfig;

/**
 * Pager of favourites: wallpapers on page 0 and GIFs on page 1. The GIF page exists only when
 * AppConfig.showGifs is set.
 */
public class FavouriteTabsFragment extends Fragment {

    TextView wallpaperTab, gifTab;
    ApiClient apiClient;
    /**
     * Starts at 2, for wallpapers and GIFs. onCreateView lowers it to 1 when GIFs are off.
     */
    int pageCount = 2;
    LinearLayout tabLayout;

    /**
     * Position 0 gives the wallpaper tab the accent colour and the selected background. Any other
     * position highlights the GIF tab, and the other tab gets white text and the unselected
     * background.
     */
    private void selectTab(int position) {
        if (position == 0) {
            wallpaperTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
            gifTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

            wallpaperTab.setBackgroundResource(R.drawable.bg_tab_fav_selected);
            gifTab.setBackgroundResource(R.drawable.bg_tab_fav_unselected);
        } else {
            gifTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
            wallpaperTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

            gifTab.setBackgroundResource(R.drawable.bg_tab_fav_selected);
            wallpaperTab.setBackgroundResource(R.drawable.bg_tab_fav_unselected);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View v = inflater.inflate(R.layout.fragment_favourite, container, false);
        // Built without a click listener.
        apiClient = new ApiClient(getActivity());

        tabLayout = (LinearLayout) v.findViewById(R.id.ll_fav);
        // With GIFs off, only the wallpaper page is offered, and the tab row is hidden
        // since there is nothing to switch between.
        if (!AppConfig.showGifs) {
            pageCount = 1;
            tabLayout.setVisibility(View.GONE);
        }

        // pageCount must be final before this point, because the adapter's getCount() returns it.
        FavouritePagerAdapter adapter = new FavouritePagerAdapter(getChildFragmentManager());

        final ViewPager pager = (ViewPager) v.findViewById(R.id.container_fav);
        pager.setAdapter(adapter);
        // Three is more than the two pages there can be, so every page stays alive once it has
        // been created.
        pager.setOffscreenPageLimit(3);

        wallpaperTab = (TextView) v.findViewById(R.id.tv_tab_wall);
        gifTab = (TextView) v.findViewById(R.id.tv_tabs_gif);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });

        wallpaperTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Highlights the tab immediately. If the pager actually changes page,
                // onPageSelected sets the same highlight again.
                selectTab(0);
                pager.setCurrentItem(0);
            }
        });

        gifTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(1);
                pager.setCurrentItem(1);
            }
        });

        return v;
    }


    /**
     * Nested in the fragment so that getCount can read pageCount. It is created with the child
     * fragment manager because its pages live inside this fragment.
     */
    public class FavouritePagerAdapter extends FragmentPagerAdapter {

        FavouritePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Page 0 is the wallpaper list and page 1 the GIF list. Each page gets its own index
            // through newInstance.
            switch (position) {
                case 0:
                    return WallpaperFragment.newInstance(position);
                case 1:
                    return GifFragment.newInstance(position);
            }
            // Any other index also falls back to the wallpaper page.
            return WallpaperFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }
}
