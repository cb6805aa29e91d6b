// Stand-in for the EnchantedViewPager library (com.tiagosantos.enchantedviewpager), which is not served:
// a PagerAdapter over a list. Subclasses create the pages and tag each with
// EnchantedViewPager.ENCHANTED_VIEWPAGER_POSITION + position so the pager's effects can find it.
package com.tiagosantos.enchantedviewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;

import java.util.List;

public class EnchantedViewPagerAdapter extends PagerAdapter {

    private final List<?> items;
    private boolean carrousel;

    public EnchantedViewPagerAdapter(List<?> items) {
        this.items = items;
    }

    // Only remembered here; the page count stays the list size (subclasses may override getCount()).
    public void enableCarrousel() {
        carrousel = true;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
