/*
 * Connects the top show card's fields after the parent binder has filled the shared card fields.
 * These are the publish date and original-name labels, the line decorator beside the date, and the
 * footer's full-episodes icon and text, more-clips icon and arrow. Every id is required and cast
 * to its field's type, and a missing view fails binding with the quoted field description.
 */
package com.abc.abcnews.ui.originalsAndShows.viewholders;

import android.view.View;

import butterknife.ButterKnife;

import com.abc.abcnews.R;

public class TopOriginalShowViewHolder$$ViewBinder<T extends TopOriginalShowViewHolder> extends BaseOriginalShowsViewHolder$$ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.top_original_pub_date, "field 'pubDateTextView'");
        target.pubDateTextView = finder.castView(view, R.id.top_original_pub_date, "field 'pubDateTextView'");
        view = finder.findRequiredView(source, R.id.top_original_original_name, "field 'originalNameTextView'");
        target.originalNameTextView = finder.castView(view, R.id.top_original_original_name, "field 'originalNameTextView'");
        // lineDecorator and the footer icons are ImageView fields, so castView checks the found
        // view against that type.
        view = finder.findRequiredView(source, R.id.abc_line_decorator, "field 'lineDecorator'");
        target.lineDecorator = finder.castView(view, R.id.abc_line_decorator, "field 'lineDecorator'");
        view = finder.findRequiredView(source, R.id.top_original_full_episodes_icon, "field 'fullEpisodesIcon'");
        target.fullEpisodesIcon = finder.castView(view, R.id.top_original_full_episodes_icon, "field 'fullEpisodesIcon'");
        view = finder.findRequiredView(source, R.id.top_original_full_episodes_text, "field 'fullEpisodesText'");
        target.fullEpisodesText = finder.castView(view, R.id.top_original_full_episodes_text, "field 'fullEpisodesText'");
        view = finder.findRequiredView(source, R.id.top_original_more_clips_icon, "field 'moreClipsIcon'");
        target.moreClipsIcon = finder.castView(view, R.id.top_original_more_clips_icon, "field 'moreClipsIcon'");
        view = finder.findRequiredView(source, R.id.top_original_arrow, "field 'originalContentArrowIcon'");
        target.originalContentArrowIcon = finder.castView(view, R.id.top_original_arrow, "field 'originalContentArrowIcon'");
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        // Cleared after the parent's fields so that none of this card's views outlive the binding.
        target.pubDateTextView = null;
        target.originalNameTextView = null;
        target.lineDecorator = null;
        target.fullEpisodesIcon = null;
        target.fullEpisodesText = null;
        target.moreClipsIcon = null;
        target.originalContentArrowIcon = null;
    }
}
