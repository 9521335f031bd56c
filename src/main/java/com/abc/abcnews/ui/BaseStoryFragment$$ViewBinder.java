/*
 * Attaches the views of an inflated story layout to the view fields of a BaseStoryFragment and
 * later detaches them. bind resolves each layout id against the source through the ButterKnife
 * Finder, which requires the view to exist, then casts it to the field's declared type. unbind
 * sets the same twenty fields back to null. The fragment reaches bind through
 * ButterKnife.bind(this, mRoot) in onCreateView, and its code reads these fields until its view is
 * destroyed.
 */
package com.abc.abcnews.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.ui.views.FooterScrollView;
import com.torlator.ui.brfont.BRFontTextView;
import com.outbrain.OBSDK.Viewability.OBTextView;

/**
 * Binder for any BaseStoryFragment subtype; it writes the fragment's package-private fields
 * directly, so those fields must stay non-private and keep the names used here.
 */
public class BaseStoryFragment$$ViewBinder<T extends BaseStoryFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The Finder looks each id up in source, the inflated root view. findRequiredView fails when an
   * id is absent from the layout, so every one of these twenty ids must exist in the layout that
   * is bound. The quoted field name is only used in that failure message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // castView converts the found View to the field's type (LinearLayout here, FooterScrollView
    // for the scroll view, and so on); a layout whose view type does not match the field fails
    // here rather than later in the fragment.
    view = finder.findRequiredView(source, R.id.story_body, "field 'mNewsItemBody'");
    target.mNewsItemBody = finder.castView(view, R.id.story_body, "field 'mNewsItemBody'");
    view = finder.findRequiredView(source, R.id.story_title, "field 'mNewsItemTitleTextView'");
    target.mNewsItemTitleTextView = finder.castView(view, R.id.story_title, "field 'mNewsItemTitleTextView'");
    view = finder.findRequiredView(source, R.id.story_authors, "field 'mNewsItemAuthorsTextView'");
    target.mNewsItemAuthorsTextView = finder.castView(view, R.id.story_authors, "field 'mNewsItemAuthorsTextView'");
    view = finder.findRequiredView(source, R.id.scrollView, "field 'mScrollView'");
    target.mScrollView = finder.castView(view, R.id.scrollView, "field 'mScrollView'");
    view = finder.findRequiredView(source, R.id.story_related_root_bottom, "field 'mNewsItemRelatedRootBottom'");
    target.mNewsItemRelatedRootBottom = finder.castView(view, R.id.story_related_root_bottom, "field 'mNewsItemRelatedRootBottom'");
    view = finder.findRequiredView(source, R.id.story_related_root_top, "field 'mNewsItemRelatedRootTop'");
    target.mNewsItemRelatedRootTop = finder.castView(view, R.id.story_related_root_top, "field 'mNewsItemRelatedRootTop'");
    view = finder.findRequiredView(source, R.id.story_related_title_bottom, "field 'mNewsItemRelatedTitleBotom'");
    target.mNewsItemRelatedTitleBotom = finder.castView(view, R.id.story_related_title_bottom, "field 'mNewsItemRelatedTitleBotom'");
    view = finder.findRequiredView(source, R.id.story_related_title_top, "field 'mNewsItemRelatedTitleTop'");
    target.mNewsItemRelatedTitleTop = finder.castView(view, R.id.story_related_title_top, "field 'mNewsItemRelatedTitleTop'");
    view = finder.findRequiredView(source, R.id.story_related_outbrain_powered_bottom, "field 'mNewsItemOutbrainPoweredBottom'");
    target.mNewsItemOutbrainPoweredBottom = finder.castView(view, R.id.story_related_outbrain_powered_bottom, "field 'mNewsItemOutbrainPoweredBottom'");
    view = finder.findRequiredView(source, R.id.story_related_outbrain_powered_top, "field 'mNewsItemOutbrainPoweredTop'");
    target.mNewsItemOutbrainPoweredTop = finder.castView(view, R.id.story_related_outbrain_powered_top, "field 'mNewsItemOutbrainPoweredTop'");
    view = finder.findRequiredView(source, R.id.outbrain_powered_by_text_view, "field 'mOutbrainPoweredByTextView'");
    target.mOutbrainPoweredByTextView = finder.castView(view, R.id.outbrain_powered_by_text_view, "field 'mOutbrainPoweredByTextView'");
    view = finder.findRequiredView(source, R.id.story_photo_caption, "field 'mNewsItemImageCaption'");
    target.mNewsItemImageCaption = finder.castView(view, R.id.story_photo_caption, "field 'mNewsItemImageCaption'");
    view = finder.findRequiredView(source, R.id.story_image, "field 'mNewsItemImage'");
    target.mNewsItemImage = finder.castView(view, R.id.story_image, "field 'mNewsItemImage'");
    view = finder.findRequiredView(source, R.id.frame_for_story_image, "field 'mNewsItemImageFrame'");
    target.mNewsItemImageFrame = finder.castView(view, R.id.frame_for_story_image, "field 'mNewsItemImageFrame'");
    view = finder.findRequiredView(source, R.id.story_photo_credit, "field 'mNewsItemImageCredit'");
    target.mNewsItemImageCredit = finder.castView(view, R.id.story_photo_credit, "field 'mNewsItemImageCredit'");
    // The two dividers are declared as plain View, so the found view is assigned directly with no
    // cast.
    view = finder.findRequiredView(source, R.id.story_divider_one, "field 'mStoryDividerOne'");
    target.mStoryDividerOne = view;
    view = finder.findRequiredView(source, R.id.story_divider_two, "field 'mStoryDividerTwo'");
    target.mStoryDividerTwo = view;
    view = finder.findRequiredView(source, R.id.alert_signup_widget_container, "field 'mAlertSignupWidgetContainer'");
    target.mAlertSignupWidgetContainer = finder.castView(view, R.id.alert_signup_widget_container, "field 'mAlertSignupWidgetContainer'");
    view = finder.findRequiredView(source, R.id.image_wrapper, "field 'mNewsItemImageWrapper'");
    target.mNewsItemImageWrapper = finder.castView(view, R.id.image_wrapper, "field 'mNewsItemImageWrapper'");
    view = finder.findRequiredView(source, R.id.story_top_metadata_layout, "field 'mNewsItemTopMetadataLayout'");
    target.mNewsItemTopMetadataLayout = finder.castView(view, R.id.story_top_metadata_layout, "field 'mNewsItemTopMetadataLayout'");
  }

  /**
   * Nulls every field that bind set, in the same order, so the fragment no longer holds the old
   * view tree; any code that reads these fields afterwards must expect null.
   */
  @Override public void unbind(T target) {
    target.mNewsItemBody = null;
    target.mNewsItemTitleTextView = null;
    target.mNewsItemAuthorsTextView = null;
    target.mScrollView = null;
    target.mNewsItemRelatedRootBottom = null;
    target.mNewsItemRelatedRootTop = null;
    target.mNewsItemRelatedTitleBotom = null;
    target.mNewsItemRelatedTitleTop = null;
    target.mNewsItemOutbrainPoweredBottom = null;
    target.mNewsItemOutbrainPoweredTop = null;
    target.mOutbrainPoweredByTextView = null;
    target.mNewsItemImageCaption = null;
    target.mNewsItemImage = null;
    target.mNewsItemImageFrame = null;
    target.mNewsItemImageCredit = null;
    target.mStoryDividerOne = null;
    target.mStoryDividerTwo = null;
    target.mAlertSignupWidgetContainer = null;
    target.mNewsItemImageWrapper = null;
    target.mNewsItemTopMetadataLayout = null;
  }
}
