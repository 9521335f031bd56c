/*
 * Connects a LocalVideoItemActivity to the views of its layout. bind looks up each view by its
 * resource id in the given source and stores it in the matching field, and unbind clears all eight
 * fields again. The layout must already be set when bind runs, because each lookup requires its
 * view to be present.
 */
package com.abc.abcnews.ui.views;

import android.view.View;

import butterknife.ButterKnife;

import com.abc.abcnews.R;

public class LocalVideoItemActivity$$ViewBinder<T extends com.abc.abcnews.ui.views.LocalVideoItemActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Views bound to a typed field go through castView. The divider and container fields are plain
   * View, so the found view is stored as is. Each quoted field name is used in the error message
   * when a lookup or cast fails.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.video, "field 'mVideoView'");
    target.mVideoView = finder.castView(view, R.id.video, "field 'mVideoView'");
    view = finder.findRequiredView(source, R.id.story_title, "field 'mTitleView'");
    target.mTitleView = finder.castView(view, R.id.story_title, "field 'mTitleView'");
    view = finder.findRequiredView(source, R.id.frag_video_include_title, "field 'mTitleContainerView'");
    target.mTitleContainerView = finder.castView(view, R.id.frag_video_include_title, "field 'mTitleContainerView'");
    view = finder.findRequiredView(source, R.id.story_publicationDate, "field 'mPublicationDateView'");
    target.mPublicationDateView = finder.castView(view, R.id.story_publicationDate, "field 'mPublicationDateView'");
    view = finder.findRequiredView(source, R.id.video_playlist_recycler_view, "field 'mPlaylistRecyclerView'");
    target.mPlaylistRecyclerView = finder.castView(view, R.id.video_playlist_recycler_view, "field 'mPlaylistRecyclerView'");
    view = finder.findRequiredView(source, R.id.frag_video_divider, "field 'mLocalVideoDivider'");
    target.mLocalVideoDivider = view;
    view = finder.findRequiredView(source, R.id.video_container, "field 'mContainerView'");
    target.mContainerView = view;
    view = finder.findRequiredView(source, R.id.video_parent, "field 'mVideoParent'");
    target.mVideoParent = finder.castView(view, R.id.video_parent, "field 'mVideoParent'");
  }

  /**
   * Nulling the fields drops the activity's references to its views, so they are not reached after
   * teardown.
   */
  @Override public void unbind(T target) {
    target.mVideoView = null;
    target.mTitleView = null;
    target.mTitleContainerView = null;
    target.mPublicationDateView = null;
    target.mPlaylistRecyclerView = null;
    target.mLocalVideoDivider = null;
    target.mContainerView = null;
    target.mVideoParent = null;
  }
}
