package com.bradavik.browse;

import android.os.Bundle;
import android.support.v4.app.g;
import android.support.v4.app.l;
import android.support.v4.app.p;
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
 * AppConfig.showNotifications is set.
 */
public class FavouriteTabsFragment extends g {

    TextView wallpaperTab, gifTab;
    ApiClient apiClient;
    int pageCount = 2;
    LinearLayout tabLayout;

    /**
     * Position 0 highlights the wallpaper tab. Any other position highlights the GIF tab.
     */
    private void selectTab(int position) {
        if (position == 0) {
            wallpaperTab.setTextColor(android.support.v4.a.a_2.c(n(), R.color.colorAccent));
            gifTab.setTextColor(android.support.v4.a.a_2.c(n(), R.color.white));

            wallpaperTab.setBackgroundResource(R.drawable.bg_tab_fav_selected);
            gifTab.setBackgroundResource(R.drawable.bg_tab_fav_unselected);
        } else {
            gifTab.setTextColor(android.support.v4.a.a_2.c(n(), R.color.colorAccent));
            wallpaperTab.setTextColor(android.support.v4.a.a_2.c(n(), R.color.white));

            gifTab.setBackgroundResource(R.drawable.bg_tab_fav_selected);
            wallpaperTab.setBackgroundResource(R.drawable.bg_tab_fav_unselected);
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View v = inflater.inflate(R.layout.fragment_favourite, container, false);
        apiClient = new ApiClient(n());

        tabLayout = (LinearLayout) v.findViewById(R.id.ll_fav);
        // With notifications off, only the wallpaper page is offered, and the tab row is hidden
        // since there is nothing to switch between.
        if (!AppConfig.showNotifications) {
            pageCount = 1;
            tabLayout.setVisibility(View.GONE);
        }

        // pageCount must be final before this point, because the adapter's b() returns it.
        FavouritePagerAdapter adapter = new FavouritePagerAdapter(q());

        final ViewPager pager = (ViewPager) v.findViewById(R.id.container_fav);
        pager.setAdapter(adapter);
        // The limit of 3 is above both page counts, so every page stays created.
        pager.setOffscreenPageLimit(3);

        wallpaperTab = (TextView) v.findViewById(R.id.tv_tab_wall);
        gifTab = (TextView) v.findViewById(R.id.tv_tabs_gif);

        pager.a(new ViewPager.f() {
            @Override
            public void b(int position) {

            }

            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void a(int position) {
                selectTab(position);
            }
        });

        wallpaperTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tab highlight is set directly so it updates even when the pager is already
                // on this page.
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


    public class FavouritePagerAdapter extends p {

        FavouritePagerAdapter(l fm) {
            super(fm);
        }

        @Override
        public g a(int position) {
            switch (position) {
                case 0:
                    return WallpaperFragment.newInstance(position);
                case 1:
                    return GifFragment.newInstance(position);
            }
            // Any position other than 0 or 1 falls back to a wallpaper page.
            return WallpaperFragment.newInstance(position);
        }

        @Override
        public int b() {
            return pageCount;
        }
    }
}
