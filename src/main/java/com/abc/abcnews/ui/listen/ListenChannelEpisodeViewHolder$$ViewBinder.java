/*
 * Wires an episode view holder to its layout: bind looks up the title, description and read-more
 * views by id and assigns them to the holder's fields, and unbind sets those fields back to null.
 */
package com.abc.abcnews.ui.listen;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.abc.abcnews.R;

public class ListenChannelEpisodeViewHolder$$ViewBinder<T extends ListenChannelEpisodeViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is missing from source, and the quoted field name goes
    // into that error message.
    view = finder.findRequiredView(source, R.id.listen_channel_episode_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.listen_channel_episode_title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.listen_channel_episode_description, "field 'mDescription'");
    target.mDescription = finder.castView(view, R.id.listen_channel_episode_description, "field 'mDescription'");
    view = finder.findRequiredView(source, R.id.listen_channel_episode_read_more, "field 'mReadMore'");
    target.mReadMore = finder.castView(view, R.id.listen_channel_episode_read_more, "field 'mReadMore'");
  }

  @Override public void unbind(T target) {
    target.mTitle = null;
    target.mDescription = null;
    target.mReadMore = null;
  }
}
