/*
 * Connects OriginalViewHolder's view fields to views in its row layout and releases them again.
 * bind lets the parent binder fill the shared fields first. It then looks up each required id in
 * the source, fails with the quoted field description when a view is missing, and casts the view
 * to the field's type. unbind clears the same fields after the parent has cleared its own, so the
 * holder keeps no references to the row's views.
 */
package com.abc.abcnews.ui.originalsAndShows.viewholders;

import android.view.View;

import butterknife.ButterKnife;

import com.abc.abcnews.R;

public class OriginalViewHolder$$ViewBinder<T extends OriginalViewHolder> extends CommonShowOriginalViewHolder$$ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.original_thumbnail_image, "field 'backgroundView'");
        target.backgroundView = finder.castView(view, R.id.original_thumbnail_image, "field 'backgroundView'");
        view = finder.findRequiredView(source, R.id.original_title, "field 'titleView'");
        target.titleView = finder.castView(view, R.id.original_title, "field 'titleView'");
        view = finder.findRequiredView(source, R.id.original_description, "field 'descriptionView'");
        target.descriptionView = finder.castView(view, R.id.original_description, "field 'descriptionView'");
        view = finder.findRequiredView(source, R.id.original_divider_line, "field 'dividerLine'");
        // The divider and the tap target are plain View fields, so they need no cast.
        target.dividerLine = view;
        view = finder.findRequiredView(source, R.id.original_onclick, "field 'onClickView'");
        target.onClickView = view;
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        target.backgroundView = null;
        target.titleView = null;
        target.descriptionView = null;
        target.dividerLine = null;
        target.onClickView = null;
    }
}
