/*
 * Connects ShowViewHolder's view fields to views in its row layout and releases them again. bind
 * lets the parent binder fill the shared fields first. It then finds each required id in the
 * source, fails with the quoted field description when a view is absent, and casts the view to the
 * field's declared type. unbind nulls the same fields after the parent has nulled its own, so the
 * recycled holder holds no stale views.
 */
package com.abc.abcnews.ui.originalsAndShows.viewholders;

import android.view.View;

import butterknife.ButterKnife;

import com.abc.abcnews.R;

public class ShowViewHolder$$ViewBinder<T extends ShowViewHolder> extends CommonShowOriginalViewHolder$$ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.show_thumbnail_image, "field 'backgroundView'");
        target.backgroundView = finder.castView(view, R.id.show_thumbnail_image, "field 'backgroundView'");
        view = finder.findRequiredView(source, R.id.show_title, "field 'titleView'");
        target.titleView = finder.castView(view, R.id.show_title, "field 'titleView'");
        view = finder.findRequiredView(source, R.id.show_pub_date, "field 'publishView'");
        target.publishView = finder.castView(view, R.id.show_pub_date, "field 'publishView'");
        view = finder.findRequiredView(source, R.id.show_divider_line, "field 'dividerLine'");
        // The divider and tap target are assigned without a cast because their fields are typed as
        // View.
        target.dividerLine = view;
        view = finder.findRequiredView(source, R.id.show_description_text, "field 'descriptionText'");
        target.descriptionText = finder.castView(view, R.id.show_description_text, "field 'descriptionText'");
        view = finder.findRequiredView(source, R.id.show_onclick, "field 'onClickView'");
        target.onClickView = view;
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        target.backgroundView = null;
        target.titleView = null;
        target.publishView = null;
        target.dividerLine = null;
        target.descriptionText = null;
        target.onClickView = null;
    }
}
