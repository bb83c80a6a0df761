// Stand-in for the SwipeListView library (com.fortysevendeg.swipelistview): a ListView whose
// rows show their front and back views side by side, so there is no swipe gesture. It tells
// its listener when the adapter's data changes (onListChanged) and when a row is clicked
// (onClickFrontView).
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeListView extends ListView {

    private BaseSwipeListViewListener swipeListViewListener;
    private ListAdapter observedAdapter;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (swipeListViewListener != null) {
                swipeListViewListener.onListChanged();
            }
        }
    };

    public SwipeListView(Context context) {
        super(context);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        swipeListViewListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataObserver);
        }
        super.setAdapter(adapter);
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (swipeListViewListener != null) {
            swipeListViewListener.onClickFrontView(position);
        }
        return super.performItemClick(view, position, id);
    }

    /**
     * Rows never slide open here (front and back views sit side by side), so closing the
     * opened rows means redrawing every row in that resting state.
     */
    public void closeOpenedItems() {
        invalidateViews();
    }
}
