/*
 * Connects ListenChannelDetailsViewHolder's five public view fields to the views with matching ids
 * inside the given source, and clears them again on unbind. For each field, findRequiredView looks
 * up the id and fails with the quoted field description if the view is absent, then castView
 * converts it to the field's type. unbind sets the same five fields back to null, so the holder
 * keeps no views after it is unbound.
 */
package com.abc.abcnews.ui.listen;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.abc.abcnews.R;

public class ListenChannelDetailsViewHolder$$ViewBinder<T extends ListenChannelDetailsViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listen_channel_details_thumbnail, "field 'mThumbnail'");
    target.mThumbnail = finder.castView(view, R.id.listen_channel_details_thumbnail, "field 'mThumbnail'");
    view = finder.findRequiredView(source, R.id.listen_channel_details_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.listen_channel_details_title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.listen_channel_details_episode_count, "field 'mEpisodeCount'");
    target.mEpisodeCount = finder.castView(view, R.id.listen_channel_details_episode_count, "field 'mEpisodeCount'");
    view = finder.findRequiredView(source, R.id.listen_channel_details_description, "field 'mDescription'");
    target.mDescription = finder.castView(view, R.id.listen_channel_details_description, "field 'mDescription'");
    view = finder.findRequiredView(source, R.id.listen_channel_details_read_more, "field 'mReadMore'");
    target.mReadMore = finder.castView(view, R.id.listen_channel_details_read_more, "field 'mReadMore'");
  }

  @Override public void unbind(T target) {
    target.mThumbnail = null;
    target.mTitle = null;
    target.mEpisodeCount = null;
    target.mDescription = null;
    target.mReadMore = null;
  }
}
