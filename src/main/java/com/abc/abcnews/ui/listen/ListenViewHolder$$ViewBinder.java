/*
 * Binds the two views of a ListenViewHolder by id. Each view is looked up as required, so a
 * missing view fails with the quoted field name, and is then cast to its field type; unbind nulls
 * both fields again.
 */
package com.abc.abcnews.ui.listen;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.abc.abcnews.R;

public class ListenViewHolder$$ViewBinder<T extends ListenViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.podcast_thumbnail, "field 'mPodcastThumbnail'");
    target.mPodcastThumbnail = finder.<ImageView>castView(view, R.id.podcast_thumbnail, "field 'mPodcastThumbnail'");
    view = finder.findRequiredView(source, R.id.podcast_short_title, "field 'mPodcastTitle'");
    target.mPodcastTitle = finder.<TextView>castView(view, R.id.podcast_short_title, "field 'mPodcastTitle'");
  }

  /**
   * Clearing both fields means the holder no longer references its views.
   */
  @Override public void unbind(T target) {
    target.mPodcastThumbnail = null;
    target.mPodcastTitle = null;
  }
}
