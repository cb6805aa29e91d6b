/*
 * Shows a list of strings, one per row, each placed in the single text view of layout_tags.
 */
package com.bradavik.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavik.animeamino.R;

import java.util.ArrayList;

public class TagAdapter extends RecyclerView.Adapter {

    /**
     * The list given to the constructor is held as is, so changes to it show only after the caller
     * notifies the adapter.
     */
    private ArrayList<String> tags;

    public TagAdapter(ArrayList<String> dataList) {
        this.tags = dataList;
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    @Override
    public long getItemId(int position) {
        // Returns the position, not a value tied to the string.
        return position;
    }

    /**
     * Only the text is set, so a recycled row always shows the string at its new position.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int i) {
        ((TagViewHolder) holder).tagText.setText(tags.get(i));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.layout_tags, parent, false);

        return new TagViewHolder(view);
    }

    private class TagViewHolder extends RecyclerView.ViewHolder {
        private TextView tagText;

        private TagViewHolder(View view) {
            super(view);

            tagText = view.findViewById(R.id.tv_tags);
        }
    }
}
