/*
 * Shows a top show card. On top of the shared card elements, it shows the relative publish date
 * with its line decorator, hides the original-name label and the arrow, and shows a footer with
 * full-episodes and more-clips targets. The title, thumbnail, more-clips icon and more-clips text
 * use the inherited more-clips listener. The full-episodes icon and text pass the model to the
 * callback's onFullEpisodesClick. onBind attaches all of these listeners before its null check, so
 * they are set even when the model is null.
 */
package com.abc.abcnews.ui.originalsAndShows.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.abc.abcnews.R;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.model.TopOriginalShowModel;
import com.abc.abcnews.ui.originalsAndShows.TopOriginalsFragment;
import com.abc.abcnews.util.NewsItemUtil;

public class TopOriginalShowViewHolder extends BaseOriginalShowsViewHolder {

    @Bind(R.id.top_original_pub_date)
    TextView pubDateTextView;

    @Bind(R.id.top_original_original_name)
    TextView originalNameTextView;

    @Bind(R.id.abc_line_decorator)
    ImageView lineDecorator;

    @Bind(R.id.top_original_full_episodes_icon)
    ImageView fullEpisodesIcon;

    @Bind(R.id.top_original_full_episodes_text)
    TextView fullEpisodesText;

    @Bind(R.id.top_original_more_clips_icon)
    ImageView moreClipsIcon;

    @Bind(R.id.top_original_arrow)
    ImageView originalContentArrowIcon;

    public TopOriginalShowViewHolder(Context context, View view, final TopOriginalsFragment.TopOriginalsClickCallbackInterface listener) {
        super(context, view, listener);
    }

    /**
     * Hides the single whole-card tap target so that taps reach the separate listeners below. Each
     * listener captures this bind's model.
     */
    private void setClickListeners(TopOriginalShowModel model) {
        onClickView.setVisibility(View.GONE);
        setMoreClipsOnClickListener(titleTextView, model);
        setMoreClipsOnClickListener(thumbnailView, model);
        setMoreClipsOnClickListener(moreClipsIcon, model);
        setMoreClipsOnClickListener(moreTextView, model);
        setFullEpisodesOnClickListener(fullEpisodesIcon, model);
        setFullEpisodesOnClickListener(fullEpisodesText, model);
    }

    /**
     * The more-clips label comes from a string resource and replaces any earlier text in
     * moreTextView.
     */
    private void setFooter() {
        originalContentArrowIcon.setVisibility(View.GONE);
        fullEpisodesIcon.setVisibility(View.VISIBLE);
        fullEpisodesText.setVisibility(View.VISIBLE);
        moreClipsIcon.setVisibility(View.VISIBLE);
        moreTextView.setText(mContext.getString(R.string.top_originals_more_clips_text));
    }

    /**
     * Forwards the model to the callback held by the base holder. The model is null when onBind
     * was given null.
     */
    private void setFullEpisodesOnClickListener(View view, final TopOriginalShowModel model) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                mCallbackInterface.onFullEpisodesClick(model);
            }
        });
    }

    /**
     * With no item the date is hidden. The line decorator is shown and hidden together with the
     * date here.
     */
    private void setupPubDate(NewsItem newsItem) {
        if (newsItem != null) {
            long pubTimestamp = newsItem.getPubTimestamp();
            pubDateTextView.setText(NewsItemUtil.relativeDate(pubTimestamp, mContext, false));
            pubDateTextView.setVisibility(View.VISIBLE);
            lineDecorator.setVisibility(View.VISIBLE);
        } else {
            pubDateTextView.setVisibility(View.GONE);
            lineDecorator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBind(final TopOriginalShowModel newsItemHolder) {
        // Runs before the null check, so even a null model replaces every listener.
        setClickListeners(newsItemHolder);
        if (newsItemHolder != null) {
            loadCommonUIElements(newsItemHolder);
            setupPubDate(newsItemHolder.getNewsItem());
            // Show cards never display the original's name label.
            originalNameTextView.setVisibility(View.GONE);
            setFooter();
        }
    }
}
