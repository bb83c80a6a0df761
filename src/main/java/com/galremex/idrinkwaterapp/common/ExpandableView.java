package com.galremex.idrinkwaterapp.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A header row with a prompt, above content rows that are hidden until the view is expanded.
 * Mode 1: tapping the header expands or collapses the content. Mode 2: a confirm row, its prompt
 * centred. Mode 3: a selector row. In modes 2 and 3 the caller handles the header's clicks.
 */
public class ExpandableView extends LinearLayout {

    private final LinearLayout mHeader;
    private final TextView mTextView;
    private final LinearLayout mContent;

    public ExpandableView(Context context) {
        this(context, null);
    }

    public ExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);

        mHeader = new LinearLayout(context);
        mHeader.setPadding(padding, padding, padding, padding);
        mTextView = new TextView(context);
        mTextView.setTextSize(16);
        mHeader.addView(mTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mContent = new LinearLayout(context);
        mContent.setOrientation(VERTICAL);
        mContent.setVisibility(GONE);
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Shows the prompt with the icon (0: none) before it, and sets the mode. */
    public void fillData(int icon, String prompt, int mode) {
        mTextView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        mTextView.setText(prompt);
        if (mode == 1) {
            mHeader.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContent.setVisibility(mContent.getVisibility() == VISIBLE ? GONE : VISIBLE);
                }
            });
        } else if (mode == 2) {
            mTextView.setGravity(Gravity.CENTER);
        }
    }

    public TextView getTextView() {
        return mTextView;
    }

    public View getClickableLayout() {
        return mHeader;
    }

    public void addContentView(View view) {
        mContent.addView(view);
    }

    public void collapse() {
        mContent.setVisibility(GONE);
    }
}
