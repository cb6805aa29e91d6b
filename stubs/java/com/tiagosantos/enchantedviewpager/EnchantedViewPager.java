// Stand-in for the EnchantedViewPager library (com.tiagosantos.enchantedviewpager), which is not served:
// a ViewPager that can shrink and/or fade the pages beside the centred one while scrolling.
// Pages are found by their tag ENCHANTED_VIEWPAGER_POSITION + position, set by the adapter.
package com.tiagosantos.enchantedviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class EnchantedViewPager extends ViewPager {

    public static final String ENCHANTED_VIEWPAGER_POSITION = "ENCHANTED_VIEWPAGER_POSITION";

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    private boolean useScale;
    private boolean useAlpha;

    public EnchantedViewPager(Context context) {
        super(context);
    }

    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void useScale() {
        useScale = true;
    }

    public void useAlpha() {
        useAlpha = true;
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        if (useScale || useAlpha) {
            applyEffect(position + offset);
        }
    }

    // Each page is scaled/faded by its distance (0 = centred, 1 or more = one page away) from the scroll position.
    private void applyEffect(float scrollPosition) {
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            int pagePosition = pagePositionOf(page);
            if (pagePosition < 0) {
                continue;
            }
            float distance = Math.min(1f, Math.abs(pagePosition - scrollPosition));
            if (useScale) {
                float scale = 1f - (1f - MIN_SCALE) * distance;
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
            if (useAlpha) {
                page.setAlpha(1f - (1f - MIN_ALPHA) * distance);
            }
        }
    }

    private static int pagePositionOf(View page) {
        Object tag = page.getTag();
        if (!(tag instanceof String) || !((String) tag).startsWith(ENCHANTED_VIEWPAGER_POSITION)) {
            return -1;
        }
        try {
            return Integer.parseInt(((String) tag).substring(ENCHANTED_VIEWPAGER_POSITION.length()));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
