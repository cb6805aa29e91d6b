/*
 * Lists categories as square tiles, each with a bold name, an "Items (n)" count and a thumbnail
 * loaded with Picasso, and narrows the list by name through a Filter. Two fields share the data:
 * allItems keeps the full list given to the constructor, and items is what getItemCount,
 * onBindViewHolder and getCategoryId read. CategoryFilter matches against allItems, and
 * publishResults swaps items before calling notifyDataSetChanged, so positions always refer to the
 * list currently shown.
 */
package com.bradavik.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavik.animeamino.R;
import com.bradavik.model.Category;
import com.bradavik.utils.ApiClient;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter {

    /**
     * Both start as the same list object; only publishResults reassigns items, so allItems stays
     * the unfiltered source for every search.
     */
    private ArrayList<Category> items, allItems;
    private Context context;
    private int imageWidth = 0;
    private ApiClient imageHelper;
    private CategoryFilter filter;

    public CategoryAdapter(Context context, ArrayList<Category> dataList) {
        this.items = dataList;
        this.allItems = dataList;
        this.context = context;

        imageHelper = new ApiClient(context);
        // Tile side in pixels, computed once here and reused as both width and height for every
        // bound row.
        imageWidth = imageHelper.getColumnWidth(3, 10);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The square size comes from imageWidth; the margins are raw pixels, not dp.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imageWidth, imageWidth);
        layoutParams.setMargins(20, 20, 30, 20);

        ((CategoryViewHolder) holder).layout.setLayoutParams(layoutParams);

        ((CategoryViewHolder) holder).titleView.setTypeface(((CategoryViewHolder) holder).titleView.getTypeface(), Typeface.BOLD);
        ((CategoryViewHolder) holder).titleView.setText(items.get(position).getName());
        ((CategoryViewHolder) holder).countView.setText("Items (" + items.get(position).getCount() + ")");

        // Spaces in the thumbnail name are escaped before the URL is built, so a name like "a
        // b.png" becomes "a%20b.png".
        String URL = imageHelper.buildImageUrl(items.get(position).getThumb().replace(" ", "%20"),
                context.getString(R.string.categories));
        Picasso.get().load(URL)
                .placeholder(R.drawable.placeholder_cat)
                .into(((CategoryViewHolder) holder).image);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.layout_categories, parent, false);

        return new CategoryViewHolder(view);
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout layout;
        private RoundedImageView image;
        private TextView titleView, countView;

        private CategoryViewHolder(View view) {
            super(view);

            layout = view.findViewById(R.id.rl_cat);
            image = view.findViewById(R.id.iv_cat);
            titleView = view.findViewById(R.id.tv_cat_title);
            countView = view.findViewById(R.id.tv_cat_number);
        }
    }

    /**
     * Search Categories
     */
    public Filter getFilter() {
        // Created on first use and reused, so repeated calls share one filter.
        if (filter == null)
            filter = new CategoryFilter();

        return filter;
    }

    /**
     * Reads the list currently shown, so after a search position 0 is the first match, not the
     * first category overall.
     */
    public String getCategoryId(int position) {
        return items.get(position).getId();
    }

    private class CategoryFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs on a worker thread; the query is lower-cased here and each name below, so "Act"
            // matches "action".
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if (constraint.toString().length() > 0) {
                ArrayList<Category> filteredItems = new ArrayList<>();
                int aSize = allItems.size();
                for (int i = 0; i < aSize; i++) {
                    if (allItems.get(i).getName().toLowerCase().contains(constraint))
                        filteredItems.add(allItems.get(i));
                }

                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                // An empty query restores the full list object itself rather than a copy.
                synchronized (this) {
                    result.values = allItems;
                    result.count = allItems.size();
                }
            }

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after performFiltering; replacing items and then calling
            // notifyDataSetChanged redraws every row.
            items = (ArrayList<Category>) results.values;
            notifyDataSetChanged();
        }
    }
}
