/*
 * Triggers the next page of search results on a staggered grid. When the furthest visible position
 * comes within PublicData.visibleThreshold of the item count, it calls onLoadMore and increments
 * the single shared PublicData.search_current_page. After each trigger, loading stays set until
 * the item count grows past the total recorded at the previous load, so a load that adds nothing
 * stops further triggers.
 */
package com.galremex.idrinkwaterapp.glam.ui;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;

import com.galremex.idrinkwaterapp.glam.utils.PublicData;

public abstract class EndlessSearchOnScrollListener extends RecyclerView.OnScrollListener {
    public static String TAG = EndlessSearchOnScrollListener.class.getSimpleName();

    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    int totalItemCount;
    int visibleItemCount;
    int[] firstVisibleItems, lastVisibleItems;

    private android.support.v7.widget.StaggeredGridLayoutManager mStaggeredGridLayoutManager;

    public EndlessSearchOnScrollListener(StaggeredGridLayoutManager staggeredGridLayoutManager) {
        this.mStaggeredGridLayoutManager = staggeredGridLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = mStaggeredGridLayoutManager.getItemCount();
        firstVisibleItems = null;
        firstVisibleItems = mStaggeredGridLayoutManager.findFirstVisibleItemPositions(firstVisibleItems);
        lastVisibleItems = mStaggeredGridLayoutManager.findLastVisibleItemPositions(null);
        // Only spans 0 and 1 are read, so the grid needs at least two spans; the larger value is
        // the furthest item shown.
        int lastVisibleItem = Math.max(lastVisibleItems[0], lastVisibleItems[1]);

        Log.d(TAG, "lastVisibleItem:"+lastVisibleItem+", totalItemCount:"+totalItemCount+", visibleThreshold:"+PublicData.visibleThreshold+", loading:"+loading+", previousTotal:"+previousTotal);
        if (loading && (totalItemCount > previousTotal)) {
            loading = false;
            previousTotal = totalItemCount;
        }
        if (!loading && (lastVisibleItem >= totalItemCount - PublicData.visibleThreshold)) {
            // End has been reached
            Log.d(TAG, "End has been reached");
            onLoadMore();
            // Incremented after onLoadMore returns, so the callback sees the page number from
            // before this trigger.
            PublicData.search_current_page++;

            loading = true;
        }
    }

    public abstract void onLoadMore();

}
