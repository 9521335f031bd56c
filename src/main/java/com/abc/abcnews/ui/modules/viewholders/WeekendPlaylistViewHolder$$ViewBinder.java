/*
 * Connects WeekendPlaylistViewHolder's sixteen view fields to the views with matching ids in a
 * layout, and clears them again. The layout holds one parent container and three rows, each made
 * of a container, an image, an image overlay, a title and a divider. bind finds and casts each
 * view through the Finder, and unbind nulls every field that bind set.
 */
package com.abc.abcnews.ui.modules.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.abc.abcnews.R;

public class WeekendPlaylistViewHolder$$ViewBinder<T extends WeekendPlaylistViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required. A layout missing any of the sixteen ids, or holding a view of
   * another type, makes the Finder fail with the quoted field text in its error.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Lookups run one after another, so the first missing or mistyped id in this order is the one
    // reported.
    view = finder.findRequiredView(source, R.id.daypart_weekend_playlist_parent_container, "field 'container'");
    target.container = finder.<RelativeLayout>castView(view, R.id.daypart_weekend_playlist_parent_container, "field 'container'");
    // Row one is found as container, image, overlay icon, title and divider, in that order. Rows
    // two and three repeat the same pattern with ids ending in 2 and 3.
    view = finder.findRequiredView(source, R.id.daypart_weekend_playlist_item_container_1, "field 'itemContainerOne'");
    target.itemContainerOne = finder.<LinearLayout>castView(view, R.id.daypart_weekend_playlist_item_container_1, "field 'itemContainerOne'");
    view = finder.findRequiredView(source, R.id.daypart_weekend_playlist_image_1, "field 'itemImageOne'");
    target.itemImageOne = finder.<ImageView>castView(view, R.id.daypart_weekend_playlist_image_1, "field 'itemImageOne'");
    view = finder.findRequiredView(source, R.id.daypart_weekend_playlist_image_overlay_1, "field 'itemImageIconOverlayOne'");
    target.itemImageIconOverlayOne = finder.<ImageView>castView(view, R.id.daypart_weekend_playlist_image_overlay_1, "field 'itemImageIconOverlayOne'");
    view = finder.findRequiredView(source, R.id.daypart_weekend_playlist_title_1, "field 'itemTitleOne'");
    target.itemTitleOne = finder.<TextView>castView(view, R.id.daypart_weekend_playlist_title_1, "field 'itemTitleOne'");
    // Dividers are plain View fields, so they are assigned without a cast.
    view = finder.findRequiredView(source, R.id.daypart_weekend_playlist_item_divider_1, "field 'itemDividerOne'");
    target.itemDividerOne = view;
    view = finder.findRequiredView(source, R.id.daypart_weekend_playlist_item_container_2, "field 'itemContainerTwo'");
    target.itemContainerTwo = finder.<LinearLayout>castView(view, R.id.daypart_weekend_playlist_item_container_2, "field 'itemContainerTwo'");
    view = finder.findRequiredView(source, R.id.daypart_weekend_playlist_image_2, "field 'itemImageTwo'");
    target.itemImageTwo = finder.<ImageView>castView(view, R.id.daypart_weekend_playlist_image_2, "field 'itemImageTwo'");
    view = finder.findRequiredView(source, R.id.daypart_weekend_playlist_image_overlay_2, "field 'itemImageIconOverlayTwo'");
    target.itemImageIconOverlayTwo = finder.<ImageView>castView(view, R.id.daypart_weekend_playlist_image_overlay_2, "field 'itemImageIconOverlayTwo'");
    view = finder.findRequiredView(source, R.id.daypart_weekend_playlist_title_2, "field 'itemTitleTwo'");
    target.itemTitleTwo = finder.<TextView>castView(view, R.id.daypart_weekend_playlist_title_2, "field 'itemTitleTwo'");
    view = finder.findRequiredView(source, R.id.daypart_weekend_playlist_item_divider_2, "field 'itemDividerTwo'");
    target.itemDividerTwo = view;
    view = finder.findRequiredView(source, R.id.daypart_weekend_playlist_item_container_3, "field 'itemContainerThree'");
    target.itemContainerThree = finder.<LinearLayout>castView(view, R.id.daypart_weekend_playlist_item_container_3, "field 'itemContainerThree'");
    view = finder.findRequiredView(source, R.id.daypart_weekend_playlist_image_3, "field 'itemImageThree'");
    target.itemImageThree = finder.<ImageView>castView(view, R.id.daypart_weekend_playlist_image_3, "field 'itemImageThree'");
    view = finder.findRequiredView(source, R.id.daypart_weekend_playlist_image_overlay_3, "field 'itemImageIconOverlayThree'");
    target.itemImageIconOverlayThree = finder.<ImageView>castView(view, R.id.daypart_weekend_playlist_image_overlay_3, "field 'itemImageIconOverlayThree'");
    view = finder.findRequiredView(source, R.id.daypart_weekend_playlist_title_3, "field 'itemTitleThree'");
    target.itemTitleThree = finder.<TextView>castView(view, R.id.daypart_weekend_playlist_title_3, "field 'itemTitleThree'");
    view = finder.findRequiredView(source, R.id.daypart_weekend_playlist_item_divider_3, "field 'itemDividerThree'");
    target.itemDividerThree = view;
  }

  /**
   * Nulls all sixteen fields, matching bind one for one, so the holder drops its view references
   * until it is bound again.
   */
  @Override public void unbind(T target) {
    target.container = null;
    target.itemContainerOne = null;
    target.itemImageOne = null;
    target.itemImageIconOverlayOne = null;
    target.itemTitleOne = null;
    target.itemDividerOne = null;
    target.itemContainerTwo = null;
    target.itemImageTwo = null;
    target.itemImageIconOverlayTwo = null;
    target.itemTitleTwo = null;
    target.itemDividerTwo = null;
    target.itemContainerThree = null;
    target.itemImageThree = null;
    target.itemImageIconOverlayThree = null;
    target.itemTitleThree = null;
    target.itemDividerThree = null;
  }
}
