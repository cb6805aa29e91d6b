/*
 * Shows image tiles in a grid followed by one trailing progress row used while more pages load.
 * getItemCount adds one to the data size, getItemViewType marks index items.size() as the loading
 * type, and onCreateViewHolder inflates either a tile or the progress layout from that type. Tiles
 * are sized from a three-column width and load through Fresco, and their like buttons read and
 * write GIF favorites; hideProgress lets the caller hide the spinner once no more pages are
 * expected.
 */
package com.bradavik.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bradavik.animeamino.R;
import com.bradavik.callback.PositionListener;
import com.bradavik.model.Category2;
import com.bradavik.utils.ApiClient;
import com.bradavik.utils.WallpaperDbHelper;
import com.like.LikeButton;
import com.like.OnLikeListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * Generates Images Wall (Paging Data)
 */
public class ImageWallAdapter extends RecyclerView.Adapter {

    private ArrayList<Category2> items;
    private PositionListener listener;
    private Context context;
    private WallpaperDbHelper favorites;
    private ApiClient imageHelper;
    /**
     * 0 marks the trailing progress row and 1 a normal tile; getItemViewType returns only these
     * two.
     */
    private final int loadingViewType = 0, itemViewType = 1;
    private int imageWidth = 0, imageHeight = 0;

    public ImageWallAdapter(Context context, ArrayList<Category2> dataList, PositionListener listener) {
        this.items = dataList;
        this.context = context;

        favorites = new WallpaperDbHelper(context);
        imageHelper = new ApiClient(context);
        this.listener = listener;

        imageWidth = imageHelper.getColumnWidth(3, 3);
        // Height is 1.55 times the width, cut to an int; a width of 300 gives 465.
        imageHeight = (int) (imageWidth * 1.55);
    }

    @Override
    public int getItemCount() {
        // The extra slot is the progress footer, so an empty list still has one row.
        return items.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int i) {

        // The tile check comes first because the footer position has no entry in items and must
        // not reach items.get.
        if (holder instanceof ImageWallViewHolder) {
            ((ImageWallViewHolder) holder).likeButton.setLiked(favorites.existsGif(items.get(i).getId()));

            ((ImageWallViewHolder) holder).categoryText.setVisibility(View.INVISIBLE);

            // The overlay is 40% of the tile height and anchored to the bottom; with a height of
            // 465 it is (int) 186.0 = 186 pixels.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageWidth, (int) (imageHeight * 0.4));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ((ImageWallViewHolder) holder).divider.setLayoutParams(layoutParams);

            ((ImageWallViewHolder) holder).imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            (((ImageWallViewHolder) holder).imageView).setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageHeight));
            (((ImageWallViewHolder) holder).imageView).setImageURI(Uri.parse(items.get(i).getImage()));

            ((ImageWallViewHolder) holder).likeButton.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    // Looks up the item at tap time through getAdapterPosition, so it matches the
                    // row's current place in items.
                    favorites.insertGif(items.get(holder.getAdapterPosition()));
                    imageHelper.showMessage(((ImageWallViewHolder) holder).rootLayout, context.getString(R.string.added_to_fav));
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    favorites.deleteGif(items.get(holder.getAdapterPosition()).getId());
                    imageHelper.showMessage(((ImageWallViewHolder) holder).rootLayout, context.getString(R.string.removed_from_fav));
                }
            });

            ((ImageWallViewHolder) holder).imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onPositionSelected(holder.getAdapterPosition());
                }
            });
        } else {
            // A count of 1 means items is empty, so the footer's spinner is hidden at once.
            if (getItemCount() == 1)
                ProgressViewHolder.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position items.size() is the footer; with 12 items, positions 0 to 11 are tiles and 12
        // is the loading row.
        return isFooterPosition(position) ? loadingViewType : itemViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == itemViewType) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.layout_image_wall, parent, false);
            return new ImageWallViewHolder(view);
        }

        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.layout_progressbar, parent, false);

        return new ProgressViewHolder(view);
    }

    public boolean isFooterPosition(int position) {
        return position == items.size();
    }

    public void hideProgress() {
        // Acts on the static progressBar, which is the bar of whichever ProgressViewHolder was
        // created last.
        ProgressViewHolder.progressBar.setVisibility(View.GONE);
    }

    private class ImageWallViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rootLayout;
        private TextView categoryText;
        private LikeButton likeButton;
        private SimpleDraweeView imageView;
        private View divider;

        private ImageWallViewHolder(View view) {
            super(view);

            categoryText = view.findViewById(R.id.tv_wall_cat);
            divider = view.findViewById(R.id.view_wall);
            rootLayout = view.findViewById(R.id.rootlayout);
            likeButton = view.findViewById(R.id.button_wall_fav);
            imageView = view.findViewById(R.id.my_image_view);
        }
    }

    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        /**
         * Static, so every ProgressViewHolder writes the same field in its constructor and the
         * last one created wins.
         */
        private static CircularProgressBar progressBar;

        private ProgressViewHolder(View view) {
            super(view);

            progressBar = view.findViewById(R.id.progressBar);
        }
    }
}
