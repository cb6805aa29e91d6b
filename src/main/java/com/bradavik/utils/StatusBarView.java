/*
 * View whose height equals the top system window inset it receives, so placed at the top of a
 * layout it fills the area under the status bar when the window draws behind it. Its width follows
 * the parent's measure spec, and before Lollipop its height stays 0.
 */
package com.bradavik.utils;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;

public class StatusBarView extends View {
    private int mStatusBarHeight;

    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        WindowInsets newInsets = insets;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Records the top inset, then consumes the system window insets so they are not
            // applied again further down the hierarchy.
            mStatusBarHeight = insets.getSystemWindowInsetTop();
            newInsets = insets.consumeSystemWindowInsets();
        }
        return newInsets;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = mStatusBarHeight;

        setMeasuredDimension(width, height);
    }

}
