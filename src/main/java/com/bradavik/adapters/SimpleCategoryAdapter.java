/*
 * Lists categories with a bold name, an "Items (n)" count and a Picasso thumbnail, without the
 * filtering or fixed tile size that CategoryAdapter applies. The thumbnail name has its spaces
 * escaped before the URL is built from the categories folder string, and an empty URL is replaced
 * before Picasso sees it.
 */
package com.bradavik.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavik.animeamino.R;
import com.bradavik.model.Category;
import com.bradavik.utils.ApiClient;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SimpleCategoryAdapter extends RecyclerView.Adapter {

    private ArrayList<Category> items, mItems;
    private Context context;
    private ApiClient imageHelper;

    public SimpleCategoryAdapter(Context context, ArrayList<Category> dataList) {
        this.context = context;
        this.items = dataList;
        this.mItems = dataList;

        imageHelper = new ApiClient(context);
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
     * No layout parameters are set here, so the tile keeps the size defined in layout_categories.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ((SimpleCategoryViewHolder) holder).titleView.setTypeface(((SimpleCategoryViewHolder) holder).titleView.getTypeface(), Typeface.BOLD);
        ((SimpleCategoryViewHolder) holder).titleView.setText(items.get(position).getName());

        ((SimpleCategoryViewHolder) holder).countView.setText("Items (" + items.get(position).getCount() + ")");

        // Only spaces are escaped, so "my cat.jpg" becomes "my%20cat.jpg" and all other characters
        // pass through unchanged.
        String URL = imageHelper.buildImageUrl(items.get(position).getThumb().replace(" ", "%20"),
                context.getString(R.string.categories));

        // Picasso throws on an empty path, so a non-empty string is passed instead and that load
        // just fails.
        if (URL.equals(""))
            URL = "null";

        Picasso.get().load(URL)
                .placeholder(R.drawable.placeholder_cat)
                .into(((SimpleCategoryViewHolder) holder).image);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.layout_categories, parent, false);

        return new SimpleCategoryViewHolder(view);
    }

    /**
     * Finds only the image and the two text views of layout_categories; the outer layout is left
     * untouched.
     */
    private class SimpleCategoryViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView image;
        private TextView titleView, countView;

        private SimpleCategoryViewHolder(View view) {
            super(view);

            image = view.findViewById(R.id.iv_cat);
            titleView = view.findViewById(R.id.tv_cat_title);
            countView = view.findViewById(R.id.tv_cat_number);
        }
    }
}
