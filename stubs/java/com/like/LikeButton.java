// Stand-in for the LikeButton library (com.like), which is not served: a filled circle that is
// pink (#E91E63) when liked and grey (#BDBDBD) when not; a tap toggles it and tells the OnLikeListener.
package com.like;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class LikeButton extends FrameLayout {

    private static final int COLOR_LIKED = 0xFFE91E63;
    private static final int COLOR_NOT_LIKED = 0xFFBDBDBD;

    private final View dot;
    private final GradientDrawable circle;
    private boolean liked;
    private OnLikeListener likeListener;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        dot = new View(context);
        dot.setBackground(circle);
        int size = Math.round(24 * context.getResources().getDisplayMetrics().density);
        addView(dot, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        setClickable(true);
        // Registered through the normal click listener, so a later setOnClickListener from the app replaces it.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        updateColor();
    }

    public void setLiked(Boolean liked) {
        this.liked = liked != null && liked;
        updateColor();
    }

    public boolean isLiked() {
        return liked;
    }

    public void setOnLikeListener(OnLikeListener listener) {
        this.likeListener = listener;
    }

    private void toggle() {
        liked = !liked;
        updateColor();
        if (likeListener != null) {
            if (liked) {
                likeListener.liked(this);
            } else {
                likeListener.unLiked(this);
            }
        }
    }

    private void updateColor() {
        circle.setColor(liked ? COLOR_LIKED : COLOR_NOT_LIKED);
        dot.invalidate();
    }
}
