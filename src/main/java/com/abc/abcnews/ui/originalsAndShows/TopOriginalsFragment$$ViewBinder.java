/*
 * Connects TopOriginalsFragment's list and progress bar to the views in its inflated layout. bind
 * looks up each view by id through the Finder, naming the field so that a missing view can be
 * reported, and casts it before assigning it. unbind sets both fields back to null.
 */
package com.abc.abcnews.ui.originalsAndShows;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.abc.abcnews.R;

public class TopOriginalsFragment$$ViewBinder<T extends TopOriginalsFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.mTopOriginalsRecyclerView = (RecyclerView) finder.castView((View) finder.findRequiredView(source,
                R.id.original_shows_recycler_view, "field 'mTopOriginalsRecyclerView'"),
                R.id.original_shows_recycler_view, "field 'mTopOriginalsRecyclerView'");
        target.mProgressSpinnerRoot = (ProgressBar) finder.castView((View) finder.findRequiredView(source,
                R.id.progressBar, "field 'mProgressSpinnerRoot'"), R.id.progressBar, "field 'mProgressSpinnerRoot'");
    }

    @Override public void unbind(T target) {
        target.mTopOriginalsRecyclerView = null;
        target.mProgressSpinnerRoot = null;
    }
}
