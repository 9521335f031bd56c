/*
 * Connects OriginalsFragment's recycler view and progress bar fields to views in a layout. bind
 * finds each required id in the source and casts it to the field's type. unbind sets both fields
 * back to null so the fragment no longer holds the views.
 */
package com.abc.abcnews.ui.originalsAndShows;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.abc.abcnews.R;

public class OriginalsFragment$$ViewBinder<T extends OriginalsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field in the error ButterKnife raises when the id is
    // absent.
    view = finder.findRequiredView(source, R.id.original_shows_recycler_view, "field 'mOriginalsRecyclerView'");
    target.mOriginalsRecyclerView = finder.castView(view, R.id.original_shows_recycler_view, "field 'mOriginalsRecyclerView'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'mProgressSpinnerRoot'");
    target.mProgressSpinnerRoot = finder.castView(view, R.id.progressBar, "field 'mProgressSpinnerRoot'");
  }

  @Override public void unbind(T target) {
    target.mOriginalsRecyclerView = null;
    target.mProgressSpinnerRoot = null;
  }
}
