/*
 * Shows a grid of color swatches and tracks which ones the user has picked, keyed by color name.
 * toggleSelection adds or removes the name at a position and rebinds that row, onBindViewHolder
 * reads selectedColors to draw a white border and a tick on picked swatches, and getSelectedColors
 * joins the picks for the caller.
 */
package com.bradavik.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradavik.animeamino.R;
import com.bradavik.model.ColorItem;
import com.bradavik.utils.ApiClient;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ColorPickerAdapter extends RecyclerView.Adapter {

    private ArrayList<ColorItem> items;
    private ApiClient imageHelper;
    /**
     * Holds names in the order they were picked; items that share a name are selected and
     * deselected together.
     */
    private ArrayList<String> selectedColors = new ArrayList<String>();

    public ColorPickerAdapter(Context context, ArrayList<ColorItem> dataList) {
        this.items = dataList;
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

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Each bind sets both the border and the tick either way, so a recycled view never keeps
        // another row's selection look.
        if (selectedColors.contains(items.get(position).getName()))
        {
            ((ColorViewHolder) holder).colorImage.setBorderColor(Color.WHITE);
            ((ColorViewHolder) holder).tickImage.setVisibility(View.VISIBLE);
        }
        else
        {
            ((ColorViewHolder) holder).colorImage.setBorderColor(Color.TRANSPARENT);
            ((ColorViewHolder) holder).tickImage.setVisibility(View.GONE);
        }

        ((ColorViewHolder) holder).colorImage.setColorFilter(Color.parseColor(items.get(position).getColorCode()));
        Picasso.get().load(items.get(position).getColorCode())
                .placeholder(R.drawable.placeholder_cat)
                .into(((ColorViewHolder) holder).colorImage, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.layout_colors_list, parent, false);

        return new ColorViewHolder(view);
    }

    private class ColorViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView colorImage, tickImage;

        private ColorViewHolder(View view) {
            super(view);

            colorImage = view.findViewById(R.id.iv_color);
            tickImage = view.findViewById(R.id.iv_color_tick);
        }
    }

    public String getSelectedColors()
    {
        // Returns "" when nothing is picked; otherwise the names are comma-joined without spaces
        // in pick order, e.g. Red then Blue gives "Red,Blue".
        String color = "";
        if(selectedColors.size()>0)
        {
             color = selectedColors.get(0);
             for(int i=1; i<selectedColors.size(); i++)
             {
                 color = color + "," + selectedColors.get(i);
             }
        }

        return color;
    }

    public void toggleSelection(int position)
    {
        // remove(Object) drops the first equal name, which is the only one, since add runs only
        // when the name is absent.
        if(selectedColors.contains(items.get(position).getName()))
        {
            selectedColors.remove(items.get(position).getName());
        }
        else
        {
            selectedColors.add(items.get(position).getName());
        }

        // Rebinds just this row so onBindViewHolder redraws its border and tick.
        notifyItemChanged(position);
    }
}
