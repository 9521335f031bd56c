/*
 * Binds VideoIndexFragment's two tab buttons from the inflated view by id, and clears them to null
 * on unbind.
 */
package com.abc.abcnews.ui.views;

import android.view.View;

import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.views.AbcTextView;

public class VideoIndexFragment$$ViewBinder<T extends VideoIndexFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name labels the error thrown if no view has this id.
    view = (View) finder.findRequiredView(source, R.id.video_index_featured_button, "field 'mFeaturedButton'");
    target.mFeaturedButton = (AbcTextView) finder.castView(view, R.id.video_index_featured_button, "field 'mFeaturedButton'");
    view = (View) finder.findRequiredView(source, R.id.video_index_sections_button, "field 'mSectionsButton'");
    target.mSectionsButton = (AbcTextView) finder.castView(view, R.id.video_index_sections_button, "field 'mSectionsButton'");
  }

  /**
   * Drops the view references so the fragment no longer holds them after unbind.
   */
  @Override public void unbind(T target) {
    target.mFeaturedButton = null;
    target.mSectionsButton = null;
  }
}
