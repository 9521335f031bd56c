/*
 * Assigns the six view fields of an OutbrainViewHolder from the views with the matching ids, and
 * nulls them again in unbind. ButterKnife.bind in the holder's constructor runs bind. Each view is
 * looked up as required, so a missing id or a wrong widget class throws and stops the fields that
 * follow from being assigned.
 */
package com.abc.abcnews.ui.modules.viewholders;

import android.view.View;

import butterknife.ButterKnife;

import com.abc.abcnews.R;

public class OutbrainViewHolder$$ViewBinder<T extends OutbrainViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView and castView pair fails with a message naming the field, such as field
   * 'poweredBy', when the layout lacks the id or uses another widget type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.story_related_heading_top, "field 'outbrainTitleContainer'");
    target.outbrainTitleContainer = finder.castView(view, R.id.story_related_heading_top, "field 'outbrainTitleContainer'");
    view = finder.findRequiredView(source, R.id.story_related_title_top, "field 'outbrainRelatedTitle'");
    target.outbrainRelatedTitle = finder.castView(view, R.id.story_related_title_top, "field 'outbrainRelatedTitle'");
    view = finder.findRequiredView(source, R.id.story_related_outbrain_powered_top, "field 'outbrainLogoContainer'");
    target.outbrainLogoContainer = finder.castView(view, R.id.story_related_outbrain_powered_top, "field 'outbrainLogoContainer'");
    view = finder.findRequiredView(source, R.id.outbrain_logo_top, "field 'outbrainLogo'");
    target.outbrainLogo = finder.castView(view, R.id.outbrain_logo_top, "field 'outbrainLogo'");
    view = finder.findRequiredView(source, R.id.outbrain_powered_by_text_view, "field 'poweredBy'");
    target.poweredBy = finder.castView(view, R.id.outbrain_powered_by_text_view, "field 'poweredBy'");
    view = finder.findRequiredView(source, R.id.story_related_root_top, "field 'outbrainRelatedRoot'");
    target.outbrainRelatedRoot = finder.castView(view, R.id.story_related_root_top, "field 'outbrainRelatedRoot'");
  }

  /**
   * Clears exactly the six fields that bind assigns.
   */
  @Override public void unbind(T target) {
    target.outbrainTitleContainer = null;
    target.outbrainRelatedTitle = null;
    target.outbrainLogoContainer = null;
    target.outbrainLogo = null;
    target.poweredBy = null;
    target.outbrainRelatedRoot = null;
  }
}
