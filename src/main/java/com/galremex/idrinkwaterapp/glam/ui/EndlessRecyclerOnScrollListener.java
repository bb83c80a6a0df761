/*
 * Requests more data as a staggered grid nears its end. Each scroll compares the furthest visible
 * position with the adapter's item count. Within PublicData.visibleThreshold of the end, it calls
 * onLoadMore and advances this tab's counter in PublicData.current_pages. The loading flag blocks
 * repeat triggers until the item count grows past the total seen at the last load.
 */
package com.galremex.idrinkwaterapp.glam.ui;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;

import com.galremex.idrinkwaterapp.glam.utils.PublicData;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    public static String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();

    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    int visibleItemCount, totalItemCount;

    private int tagPos;

    private android.support.v7.widget.StaggeredGridLayoutManager mStaggeredGridLayoutManager;

    public EndlessRecyclerOnScrollListener(StaggeredGridLayoutManager staggeredGridLayoutManager, int pos) {
        this.mStaggeredGridLayoutManager = staggeredGridLayoutManager;
        this.tagPos = pos;
    }

    int[] firstVisibleItems, lastVisibleItems;
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = mStaggeredGridLayoutManager.getItemCount();
        firstVisibleItems = null;
        firstVisibleItems = mStaggeredGridLayoutManager.findFirstVisibleItemPositions(firstVisibleItems);
        lastVisibleItems = mStaggeredGridLayoutManager.findLastVisibleItemPositions(null);
        int minFirstVisibleItem = Math.min(firstVisibleItems[0], firstVisibleItems[1]);
        // Only spans 0 and 1 are read, so the grid needs at least two spans.
        int lastVisibleItem = Math.max(lastVisibleItems[0], lastVisibleItems[1]);

        Log.d(TAG, "lastVisibleItem:"+lastVisibleItem+", totalItemCount:"+totalItemCount+", visibleThreshold:"+PublicData.visibleThreshold+", loading:"+loading+", previousTotal:"+previousTotal);
        // Example: with previousTotal 0, loading 20 items clears loading and records 20; with a
        // threshold of 5, reaching position 15 then triggers the next load.
        if (loading && (totalItemCount > previousTotal)) {
            loading = false;
            previousTotal = totalItemCount;
        }
        if (!loading && (lastVisibleItem >= totalItemCount - PublicData.visibleThreshold)) {
            // End has been reached
            Log.d(TAG, "End has been reached");
            onLoadMore();
            // Runs after onLoadMore, so the callback sees the page number from before this
            // increment.
            PublicData.current_pages.set(tagPos, PublicData.current_pages.get(tagPos) + 1);

            loading = true;
        }
    }

    public abstract void onLoadMore();

}
