/*
 * Scroll listener that calls onLoadMore when the last visible item comes within visibleThreshold
 * of the end. It then stays quiet until the item count grows. If the count shrinks, its counters
 * are reset.
 */
package com.bradavik.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private int visibleThreshold = 1;
    private int currentPage = 0;
    private int previousItemCount = 0;
    private boolean loading = true;
    private int previousPage = 0;
    private LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {

        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int totalItemCount = layoutManager.getItemCount();

        // When the count shrinks, for example after an adapter is removed, the page and baseline
        // are restored; at zero items loading is re-armed so the next non-empty count becomes the
        // new baseline.
        if(totalItemCount < previousItemCount) {
            this.currentPage = this.previousPage;
            this.previousItemCount = totalItemCount;
            if(totalItemCount == 0)
                this.loading = true;
        }

        if (loading && (totalItemCount > previousItemCount)) {
            loading = false;
            previousItemCount = totalItemCount;
        }

        // With a threshold of 1 and 30 items, this fires once position 29 is visible (30 <= 29 +
        // 1), then waits until a count above 30 clears loading.
        if (!loading && (totalItemCount <= (lastVisibleItemPosition + visibleThreshold))) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
            loading = true;
        }
    }
}
