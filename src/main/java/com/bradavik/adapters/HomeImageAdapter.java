/*
 * Shows wallpapers as cards with a category title, a Picasso thumbnail and a like button tied to
 * the local favorites store. The orientation string given at construction picks the card layout in
 * onCreateViewHolder and is also passed to buildImageUrl for every thumbnail. Liking or unliking
 * writes through WallpaperDbHelper and shows a message on the card, while a tap on the image
 * reports the position to the PositionListener.
 */
package com.bradavik.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavik.animeamino.R;
import com.bradavik.callback.PositionListener;
import com.bradavik.model.Wallpaper;
import com.bradavik.utils.ApiClient;
import com.bradavik.utils.WallpaperDbHelper;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Home Image Adapter
 */
public class HomeImageAdapter extends RecyclerView.Adapter {

    private ArrayList<Wallpaper> items;
    private PositionListener listener;
    /**
     * Compared against the portrait, landscape and square string resources, and also passed to
     * buildImageUrl for each thumbnail.
     */
    private String orientation;

    private Context context;
    private WallpaperDbHelper favorites;
    private ApiClient imageHelper;

    public HomeImageAdapter(Context context, String orientation, ArrayList<Wallpaper> dataList, PositionListener listener) {
        this.items = dataList;
        this.context = context;
        this.orientation = orientation;

        favorites = new WallpaperDbHelper(context);
        imageHelper = new ApiClient(context);

        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The liked state is read from the favorites store on every bind, so a row recycled from
     * another wallpaper shows its own state; the like and click listeners are replaced on each
     * bind rather than added.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        ((HomeImageViewHolder) holder).likeButton.setLiked(favorites.isFavorite(items.get(position).getId()));

        ((HomeImageViewHolder) holder).titleView.setText(items.get(position).getCname());
        String URL = imageHelper.buildImageUrl(items.get(position).getImageThumb(), orientation);

        // Picasso throws on an empty path, so an empty URL is replaced by a non-empty string and
        // that load simply fails.
        if (URL.equals(""))
            URL = "null";

        Picasso.get().load(URL)
                .placeholder(R.drawable.placeholder_wall)
                .into(((HomeImageViewHolder) holder).imageView);

        ((HomeImageViewHolder) holder).likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // The position is read when the button is tapped, not captured at bind time, so it
                // follows rows that have moved since binding.
                favorites.insertFavorite(items.get(holder.getAdapterPosition()));
                imageHelper.showMessage(((HomeImageViewHolder) holder).rootLayout, context.getString(R.string.added_to_fav));
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                // Unliking removes by id through deleteFavorite, while liking saves the whole
                // item through insertFavorite.
                favorites.deleteFavorite(items.get(holder.getAdapterPosition()).getId());
                imageHelper.showMessage(((HomeImageViewHolder) holder).rootLayout, context.getString(R.string.removed_from_fav));
            }
        });

        ((HomeImageViewHolder) holder).imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same tap-time position lookup as the like listener; the listener receives an
                // index into items.
                listener.onPositionSelected(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;

        // Orientation must match one of these three resources for a layout to be inflated.
        if (orientation.equals(context.getString(R.string.portrait)))
            //portrait
            view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.layout_image_home, parent, false);
        else if (orientation.equals(context.getString(R.string.landscape)))
            //landscape
            view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.layout_image_home_l, parent, false);
        else if (orientation.equals(context.getString(R.string.square)))
            view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.layout_image_home_s, parent, false);

        return new HomeImageViewHolder(view);
    }

    private class HomeImageViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView imageView;
        private TextView titleView;
        private LikeButton likeButton;
        private RelativeLayout rootLayout;

        private HomeImageViewHolder(View view) {
            super(view);

            // The ids are shared by all three layouts, so one holder class serves every
            // orientation.
            rootLayout = view.findViewById(R.id.rootlayout);
            imageView = view.findViewById(R.id.iv_home_latest);
            likeButton = view.findViewById(R.id.button_home_fav);
            titleView = view.findViewById(R.id.tv_home_cat);
        }
    }
}
