package com.torlator.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of tabs: each child view is a tab. Tapping one selects it (the view is marked selected)
 * and tells the listener.
 */
public class CalvinTabs extends LinearLayout implements View.OnClickListener {

    public interface TabListener {
        void onTabSelected(CalvinTabs sender, int position, View tabView);
    }

    private TabListener mTabListener;
    private int mSelectedIndex;

    public CalvinTabs(Context context) {
        super(context);
    }

    public CalvinTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(this);
        }
    }

    public void setTabListener(TabListener listener) {
        mTabListener = listener;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * Selects the tab at position and tells the listener, even when it was already selected.
     */
    public void selectTab(int position) {
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        mSelectedIndex = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        if (mTabListener != null) {
            mTabListener.onTabSelected(this, position, getChildAt(position));
        }
    }

    @Override
    public void onClick(View v) {
        selectTab(indexOfChild(v));
    }
}
