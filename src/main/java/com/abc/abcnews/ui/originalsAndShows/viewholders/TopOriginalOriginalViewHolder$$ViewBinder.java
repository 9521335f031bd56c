/*
 * Connects the top original card's publish date and original-name labels after the parent binder
 * has filled the shared card fields. Each id must exist in the source and cast to TextView, or
 * binding fails with the quoted field description. unbind clears both labels after the parent's
 * cleanup.
 */
package com.abc.abcnews.ui.originalsAndShows.viewholders;

import android.view.View;

import butterknife.ButterKnife;

import com.abc.abcnews.R;

public class TopOriginalOriginalViewHolder$$ViewBinder<T extends TopOriginalOriginalViewHolder> extends BaseOriginalShowsViewHolder$$ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.top_original_pub_date, "field 'pubDateTextView'");
        target.pubDateTextView = finder.castView(view, R.id.top_original_pub_date, "field 'pubDateTextView'");
        view = finder.findRequiredView(source, R.id.top_original_original_name, "field 'originalNameTextView'");
        target.originalNameTextView = finder.castView(view, R.id.top_original_original_name, "field 'originalNameTextView'");
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        target.pubDateTextView = null;
        target.originalNameTextView = null;
    }
}
