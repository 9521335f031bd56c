/*
 * Layout that inflates the playlist-reorder layout into itself and keeps its
 * AnimateReorderListView, with dividers removed. While that list reports it is reordering, the
 * container intercepts touch events. setDarkTheme switches the list background between a theme
 * colour and white.
 */
package com.abc.abcnews.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.abc.abcnews.R;

/**
 * {@link android.widget.LinearLayout} which contains the views used to reorder
 * the videos of a playlist
 */
public class ReorderPlaylistContainerView extends LinearLayout {
    private AnimateReorderListView mReorderListView;
    private View                   mRoot;
    private LayoutInflater         mInflater;

    /**
     * Constructor
     * @param context reference to your context
     */
    public ReorderPlaylistContainerView(Context context) {
        super(context);
        init(context);
    }

    public ReorderPlaylistContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ReorderPlaylistContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this container makes the inflated views its children, and mRoot is this
        // view.
        mRoot = mInflater.inflate(R.layout.reorder_playlist_container, this, true);
        mReorderListView = (AnimateReorderListView)mRoot.findViewById(R.id.video_playlist);
        mReorderListView.setDividerHeight(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // True steals the touch stream from children while reordering; false lets touches reach
        // the list and other children normally.
        return mReorderListView.isReordering();
    }

    public void setDarkTheme(boolean isDarkTheme){

        mReorderListView.setBackgroundColor(isDarkTheme ? mRoot.getContext().getResources().getColor(R.color.dark_theme_background) : Color.WHITE);
    }
}
