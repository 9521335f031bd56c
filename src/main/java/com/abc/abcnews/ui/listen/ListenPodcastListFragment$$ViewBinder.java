/*
 * Binds and releases the seven views of ListenPodcastListFragment: the recycler view and the six
 * mBriveroRadio fields. bind finds each by id under the source, casts it to the field's type and
 * assigns it. unbind nulls all seven.
 */
package com.abc.abcnews.ui.listen;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.abc.abcnews.R;

/**
 * Generated class from Butter Knife. Do not modify!
 */
public class ListenPodcastListFragment$$ViewBinder<T extends ListenPodcastListFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every view is required. If the layout lacks any of these ids, binding fails at that lookup,
   * and the quoted field name identifies which field was missing.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listen_recycler_view, "field 'mRecyclerView'");
    // mRecyclerView is a RecyclerView; the play and fast-forward fields are ImageButtons and the
    // other four are TextViews. castView checks each found view against its field's type.
    target.mRecyclerView = finder.castView(view, R.id.listen_recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.listen_brivero_radio_title, "field 'mBriveroRadioTitle'");
    target.mBriveroRadioTitle = finder.castView(view, R.id.listen_brivero_radio_title, "field 'mBriveroRadioTitle'");
    view = finder.findRequiredView(source, R.id.listen_brivero_radio_subtitle_anchor, "field 'mBriveroRadioSubtitleAnchor'");
    target.mBriveroRadioSubtitleAnchor = finder.castView(view, R.id.listen_brivero_radio_subtitle_anchor, "field 'mBriveroRadioSubtitleAnchor'");
    view = finder.findRequiredView(source, R.id.listen_brivero_radio_subtitle_progress, "field 'mBriveroRadioSubtitleProgress'");
    target.mBriveroRadioSubtitleProgress = finder.castView(view, R.id.listen_brivero_radio_subtitle_progress, "field 'mBriveroRadioSubtitleProgress'");
    view = finder.findRequiredView(source, R.id.listen_brivero_radio_play_button, "field 'mBriveroRadioPlayButton'");
    target.mBriveroRadioPlayButton = finder.castView(view, R.id.listen_brivero_radio_play_button, "field 'mBriveroRadioPlayButton'");
    view = finder.findRequiredView(source, R.id.listen_brivero_radio_fast_forward_button, "field 'mBriveroRadioFastForwardButton'");
    target.mBriveroRadioFastForwardButton = finder.castView(view, R.id.listen_brivero_radio_fast_forward_button, "field 'mBriveroRadioFastForwardButton'");
    view = finder.findRequiredView(source, R.id.listen_brivero_radio_up_next, "field 'mBriveroRadioUpNext'");
    target.mBriveroRadioUpNext = finder.castView(view, R.id.listen_brivero_radio_up_next, "field 'mBriveroRadioUpNext'");
  }

  /**
   * Reached from ListenPodcastListFragment.onDestroy through ButterKnife.unbind. That fragment's
   * setters rely on these fields, so they only work while the views are bound.
   */
  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mBriveroRadioTitle = null;
    target.mBriveroRadioSubtitleAnchor = null;
    target.mBriveroRadioSubtitleProgress = null;
    target.mBriveroRadioPlayButton = null;
    target.mBriveroRadioFastForwardButton = null;
    target.mBriveroRadioUpNext = null;
  }
}
