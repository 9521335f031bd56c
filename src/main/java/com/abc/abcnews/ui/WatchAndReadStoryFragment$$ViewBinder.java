/*
 * Binds the watch-and-read story fragment's view fields to views found by resource id, after the
 * base story binder has bound its own fields. unbind undoes this. bind looks up each id as a
 * required view and, for fields with a narrower type, casts it through the finder. unbind first
 * lets the base binder clear its fields, then sets every field assigned here back to null, so the
 * fragment keeps no references to views once its view is gone.
 */
package com.abc.abcnews.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.ui.views.AnimateReorderRecyclerListView;
import com.abc.abcnews.ui.views.RoundedImageView;

/**
 * Extends the base story binder, so one bind or unbind call covers the base fields as well as
 * these.
 */
public class WatchAndReadStoryFragment$$ViewBinder<T extends WatchAndReadStoryFragment> extends BaseStoryFragment$$ViewBinder<T> {
  /**
   * The super call runs first, so base-class fields are set before these. The quoted string passed
   * with each id names the target field; the finder uses it in its error message when a required
   * view is missing or has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    // One local is reused for every lookup, and each result is stored into the target before the
    // next lookup overwrites it.
    View view;
    view = finder.findRequiredView(source, R.id.video_watch_and_read, "field 'mVideoWatchAndRead'");
    target.mVideoWatchAndRead = view;
    view = finder.findRequiredView(source, R.id.video_playlist, "field 'mVideoPlaylistRecyclerView'");
    // castView converts the found View to the field's declared type. Fields declared as plain View
    // skip this step and take the found view directly.
    target.mVideoPlaylistRecyclerView = finder.castView(view, R.id.video_playlist, "field 'mVideoPlaylistRecyclerView'");
    view = finder.findRequiredView(source, R.id.video_cta, "field 'mVideoCtaContainer'");
    target.mVideoCtaContainer = view;
    view = finder.findRequiredView(source, R.id.video_cta_bar, "field 'mVideoCtaBar'");
    target.mVideoCtaBar = view;
    view = finder.findRequiredView(source, R.id.video_thumbnail_container, "field 'mVideoThumbContainer'");
    target.mVideoThumbContainer = view;
    view = finder.findRequiredView(source, R.id.video_thumbnail, "field 'mVideoThumbnail'");
    target.mVideoThumbnail = finder.castView(view, R.id.video_thumbnail, "field 'mVideoThumbnail'");
    view = finder.findRequiredView(source, R.id.video_play_icon, "field 'mVideoPlayIcon'");
    target.mVideoPlayIcon = view;
    view = finder.findRequiredView(source, R.id.video_close, "field 'mVideoClose'");
    target.mVideoClose = view;
    view = finder.findRequiredView(source, R.id.video_title, "field 'mVideoTitle'");
    target.mVideoTitle = finder.castView(view, R.id.video_title, "field 'mVideoTitle'");
    view = finder.findRequiredView(source, R.id.video_up_next, "field 'mVideoUpNext'");
    target.mVideoUpNext = view;
    view = finder.findRequiredView(source, R.id.video_container, "field 'mVideoContainer'");
    target.mVideoContainer = finder.castView(view, R.id.video_container, "field 'mVideoContainer'");
    view = finder.findRequiredView(source, R.id.video_watch_more, "field 'mVideoWatchMore'");
    target.mVideoWatchMore = finder.castView(view, R.id.video_watch_more, "field 'mVideoWatchMore'");
    view = finder.findRequiredView(source, R.id.drop_shadow, "field 'mDropShadow'");
    target.mDropShadow = view;
    view = finder.findRequiredView(source, R.id.chromecast_items_container, "field 'mChromecastContainer'");
    target.mChromecastContainer = view;
    view = finder.findRequiredView(source, R.id.play_button_video_time, "field 'mPlayButtonVideoTimeTextView'");
    target.mPlayButtonVideoTimeTextView = finder.castView(view, R.id.play_button_video_time, "field 'mPlayButtonVideoTimeTextView'");
    view = finder.findRequiredView(source, R.id.scroll_watch_and_read, "field 'mScrollToWatchAndRead'");
    target.mScrollToWatchAndRead = finder.castView(view, R.id.scroll_watch_and_read, "field 'mScrollToWatchAndRead'");
    view = finder.findRequiredView(source, R.id.video_title_container, "field 'mVideoTitleContainer'");
    target.mVideoTitleContainer = finder.castView(view, R.id.video_title_container, "field 'mVideoTitleContainer'");
  }

  /**
   * Runs the base unbind first, then nulls each field bound above. Any field added to bind needs a
   * matching line here, or the fragment keeps holding that view.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.mVideoWatchAndRead = null;
    target.mVideoPlaylistRecyclerView = null;
    target.mVideoCtaContainer = null;
    target.mVideoCtaBar = null;
    target.mVideoThumbContainer = null;
    target.mVideoThumbnail = null;
    target.mVideoPlayIcon = null;
    target.mVideoClose = null;
    target.mVideoTitle = null;
    target.mVideoUpNext = null;
    target.mVideoContainer = null;
    target.mVideoWatchMore = null;
    target.mDropShadow = null;
    target.mChromecastContainer = null;
    target.mPlayButtonVideoTimeTextView = null;
    target.mScrollToWatchAndRead = null;
    target.mVideoTitleContainer = null;
  }
}
