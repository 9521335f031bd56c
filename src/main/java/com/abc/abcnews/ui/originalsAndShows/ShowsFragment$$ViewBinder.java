/*
 * Attaches the two views that ShowsFragment needs from its inflated layout. bind finds each view
 * by id through the Finder, casts it to the field's type and assigns it, passing the field name so
 * that a missing view can be reported against it. unbind sets both fields back to null, so the
 * fragment holds no views once it is unbound.
 */
package com.abc.abcnews.ui.originalsAndShows;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.abc.abcnews.R;

public class ShowsFragment$$ViewBinder<T extends ShowsFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.mShowsRecyclerView = (RecyclerView) finder.castView((View) finder.findRequiredView(source,
                R.id.original_shows_recycler_view, "field 'mShowsRecyclerView'"), R.id.original_shows_recycler_view,
                "field 'mShowsRecyclerView'");
        target.mProgressSpinnerRoot = (ProgressBar) finder.castView((View) finder.findRequiredView(source,
                R.id.progressBar, "field 'mProgressSpinnerRoot'"), R.id.progressBar, "field 'mProgressSpinnerRoot'");
    }

    @Override public void unbind(T target) {
        target.mShowsRecyclerView = null;
        target.mProgressSpinnerRoot = null;
    }
}
