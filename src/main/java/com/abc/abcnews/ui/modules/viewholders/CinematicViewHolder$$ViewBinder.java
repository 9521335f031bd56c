/*
 * Binds each view of the cinematic layout to the matching public field of a CinematicViewHolder,
 * and clears those fields again on unbind. bind looks up each id in the source through the finder,
 * casts the view to the field's declared type and assigns it. unbind nulls the same eleven fields,
 * so the two lists must change together when a field is added or removed.
 */
package com.abc.abcnews.ui.modules.viewholders;

import android.view.View;

import butterknife.ButterKnife;

import com.abc.abcnews.R;

public class CinematicViewHolder$$ViewBinder<T extends CinematicViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView reports a missing id as an error, and the quoted field text names the field
    // in that message, so a layout without one of these ids fails at bind time instead of leaving
    // a null field.
    view = finder.findRequiredView(source, R.id.cinematic_container, "field 'container'");
    target.container = finder.castView(view, R.id.cinematic_container, "field 'container'");
    view = finder.findRequiredView(source, R.id.cinematic_background_image, "field 'backgroundView'");
    target.backgroundView = finder.castView(view, R.id.cinematic_background_image, "field 'backgroundView'");
    view = finder.findRequiredView(source, R.id.cinematic_title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.cinematic_title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.cinematic_pub_date, "field 'publishView'");
    target.publishView = finder.castView(view, R.id.cinematic_pub_date, "field 'publishView'");
    view = finder.findRequiredView(source, R.id.cinematic_related_divider, "field 'relatedDivider'");
    // relatedDivider and mainOnClickView are declared as plain View, so the found view is assigned
    // without a cast.
    target.relatedDivider = view;
    view = finder.findRequiredView(source, R.id.cinematic_related_container_one, "field 'relatedItemContainerOne'");
    target.relatedItemContainerOne = finder.castView(view, R.id.cinematic_related_container_one, "field 'relatedItemContainerOne'");
    view = finder.findRequiredView(source, R.id.cinematic_related_title_one, "field 'relatedItemTitleOne'");
    target.relatedItemTitleOne = finder.castView(view, R.id.cinematic_related_title_one, "field 'relatedItemTitleOne'");
    view = finder.findRequiredView(source, R.id.cinematic_related_container_two, "field 'relatedItemContainerTwo'");
    target.relatedItemContainerTwo = finder.castView(view, R.id.cinematic_related_container_two, "field 'relatedItemContainerTwo'");
    view = finder.findRequiredView(source, R.id.cinematic_related_title_two, "field 'relatedItemTitleTwo'");
    target.relatedItemTitleTwo = finder.castView(view, R.id.cinematic_related_title_two, "field 'relatedItemTitleTwo'");
    view = finder.findRequiredView(source, R.id.cinematic_main_onclick, "field 'mainOnClickView'");
    target.mainOnClickView = view;
    view = finder.findRequiredView(source, R.id.cinematic_image_credit, "field 'imageCredit'");
    target.imageCredit = finder.castView(view, R.id.cinematic_image_credit, "field 'imageCredit'");
  }

  /**
   * Dropping every reference lets the holder outlive its layout without keeping the views alive.
   */
  @Override public void unbind(T target) {
    target.container = null;
    target.backgroundView = null;
    target.titleView = null;
    target.publishView = null;
    target.relatedDivider = null;
    target.relatedItemContainerOne = null;
    target.relatedItemTitleOne = null;
    target.relatedItemContainerTwo = null;
    target.relatedItemTitleTwo = null;
    target.mainOnClickView = null;
    target.imageCredit = null;
  }
}
