package com.galremex.idrinkwaterapp.common;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galremex.idrinkwaterapp.R;

/**
 * One option in an ExpandableView: its text, a check mark (hidden until chosen) and a separator
 * line below.
 */
public class ExpandedListItemView extends LinearLayout {

    private final LinearLayout mRoot;
    private final TextView mText;
    private final TextView mCheckbox;
    private final View mViewSeparator;

    public ExpandedListItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);

        mRoot = new LinearLayout(context);
        mRoot.setPadding(2 * padding, padding, padding, padding);
        mText = new TextView(context);
        mRoot.addView(mText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mCheckbox = new TextView(context);
        mCheckbox.setText("\u2713");
        mCheckbox.setTextColor(context.getResources().getColor(R.color.idw_color));
        mCheckbox.setVisibility(INVISIBLE);
        mRoot.addView(mCheckbox);
        addView(mRoot, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mViewSeparator = new View(context);
        mViewSeparator.setBackgroundColor(0xFFDDDDDD);
        addView(mViewSeparator, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    public void setText(String text) {
        mText.setText(text);
    }

    public View getmRoot() {
        return mRoot;
    }

    public View getmCheckbox() {
        return mCheckbox;
    }

    public TextView getmText() {
        return mText;
    }

    public View getmViewSeparator() {
        return mViewSeparator;
    }
}
