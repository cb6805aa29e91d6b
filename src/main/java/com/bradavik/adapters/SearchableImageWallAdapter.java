/*
 * Shows image tiles in a grid with like buttons and lets a Filter narrow them by tag text.
 * allItems keeps the full list from the constructor, while items is what gets counted, bound and
 * read by getImageId; WallImageFilter matches against allItems, and publishResults replaces items
 * before calling notifyDataSetChanged. Tile sizing, Fresco loading and the GIF favorites toggle
 * follow the same pattern as ImageWallAdapter, but with a single view type and no progress row.
 */
package com.bradavik.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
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

import java.util.ArrayList;

public class SearchableImageWallAdapter extends RecyclerView.Adapter {

    /**
     * Both start as the same list object; only publishResults reassigns items, so allItems stays
     * the source for each search.
     */
    private ArrayList<Category2> items, allItems;
    private PositionListener listener;
    private Context context;
    private WallpaperDbHelper favorites;
    private ApiClient imageHelper;
    private WallImageFilter filter;
    /**
     * The only view type, returned for every position.
     */
    private final int itemViewType = 1;
    private int imageWidth = 0, imageHeight = 0;

    public SearchableImageWallAdapter(Context context, ArrayList<Category2> dataList, PositionListener listener) {
        this.items = dataList;
        this.allItems = dataList;
        this.context = context;

        favorites = new WallpaperDbHelper(context);
        imageHelper = new ApiClient(context);

        imageWidth = imageHelper.getColumnWidth(3, 3);
        // Same sizing as ImageWallAdapter: the height is 1.55 times the three-column width, so 200
        // gives 310.
        imageHeight = (int) (imageWidth * 1.55);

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
     * Binds by position in the current, possibly filtered, items list; the liked state is read
     * again from the GIF favorites store on each bind.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int i) {

        ((SearchableImageWallViewHolder) holder).likeButton.setLiked(favorites.existsGif(items.get(i).getId()));

        ((SearchableImageWallViewHolder) holder).categoryText.setVisibility(View.INVISIBLE);
        ((SearchableImageWallViewHolder) holder).categoryText.setText(items.get(i).getAverageRating());

        // The bottom overlay is 40% of the tile height; with a height of 310 it is 124 pixels.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageWidth, (int) (imageHeight * 0.4));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ((SearchableImageWallViewHolder) holder).divider.setLayoutParams(layoutParams);

        ((SearchableImageWallViewHolder) holder).imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ((SearchableImageWallViewHolder) holder).imageView.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageHeight));
        ((SearchableImageWallViewHolder) holder).imageView.setImageURI(Uri.parse(items.get(i).getImage()));

        ((SearchableImageWallViewHolder) holder).likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // Looks up the item at tap time through getAdapterPosition, so after a filter
                // change it points into the new items list.
                favorites.insertGif(items.get(holder.getAdapterPosition()));
                imageHelper.showMessage(((SearchableImageWallViewHolder) holder).rootLayout, context.getString(R.string.added_to_fav));
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                favorites.deleteGif(items.get(holder.getAdapterPosition()).getId());
                imageHelper.showMessage(((SearchableImageWallViewHolder) holder).rootLayout, context.getString(R.string.removed_from_fav));
            }
        });

        ((SearchableImageWallViewHolder) holder).imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position passed on indexes the filtered list; pair it with getImageId to get
                // the image's id.
                listener.onPositionSelected(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return itemViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.layout_image_wall, parent, false);
        return new SearchableImageWallViewHolder(view);
    }

    private class SearchableImageWallViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rootLayout;
        private TextView categoryText;
        private LikeButton likeButton;
        private SimpleDraweeView imageView;
        private View divider;

        private SearchableImageWallViewHolder(View view) {
            super(view);

            categoryText = view.findViewById(R.id.tv_wall_cat);
            divider = view.findViewById(R.id.view_wall);
            rootLayout = view.findViewById(R.id.rootlayout);
            likeButton = view.findViewById(R.id.button_wall_fav);
            imageView = view.findViewById(R.id.my_image_view);
        }
    }

    /**
     * Search Images
     */

    public Filter getFilter() {
        // Created on first use and reused afterwards.
        if (filter == null)
            filter = new WallImageFilter();

        return filter;
    }

    /**
     * Reads the list currently shown, so the same position can give different ids before and after
     * a search.
     */
    public String getImageId(int position) {
        return items.get(position).getId();
    }

    private class WallImageFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Matches the tags, not the image, and ignores case on both sides. The constraint
            // must not be null, since toString is called on it.
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            // A non-empty query builds a new list of matches in allItems order; the query "cat"
            // keeps items whose tags contain it anywhere, such as "black cat, night".
            if (constraint.toString().length() > 0) {
                ArrayList<Category2> filteredItems = new ArrayList<>();
                int aSize = allItems.size();
                for (int i = 0; i < aSize; i++) {
                    if (allItems.get(i).getTags().toLowerCase().contains(constraint))
                        filteredItems.add(allItems.get(i));
                }

                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                // An empty query hands back allItems itself, restoring the full, unfiltered list.
                synchronized (this) {
                    result.values = allItems;
                    result.count = allItems.size();
                }
            }

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after performFiltering finishes on a worker thread, and the
            // whole list is redrawn.
            items = (ArrayList<Category2>) results.values;
            notifyDataSetChanged();
        }
    }
}
