package com.abc.abcnews.ui.originalsAndShows.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.abc.abcnews.R;
import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.model.TopOriginalShowModel;
import com.abc.abcnews.ui.originalsAndShows.TopOriginalsFragment;
import com.abc.abcnews.util.StringUtils;

import java.util.ArrayList;

/**
 * Top originals card for an original. The publish date is hidden, the original's name comes from
 * the user's preferred section list, and the footer reads "MORE EPISODES".
 */
public class TopOriginalOriginalViewHolder extends BaseOriginalShowsViewHolder {

    @Bind(R.id.top_original_pub_date)
    TextView pubDateTextView;

    @Bind(R.id.top_original_original_name)
    TextView originalNameTextView;

    /**
     * Fixed text rather than a string resource, so it does not change with locale.
     */
    private static final String MORE_EPISODES = "MORE EPISODES";

    public TopOriginalOriginalViewHolder(Context context, View view, TopOriginalsFragment.TopOriginalsClickCallbackInterface listener) {
        super(context, view, listener);
    }

    /**
     * Matches the item's custom attribute against each section's attribute, ignoring case. A match
     * with a non-empty title shows that title, and an empty title hides the label. When several
     * sections match, the last one wins. With no match the label is hidden. With a null holder,
     * item or section list, the label keeps its previous state.
     */
    private void setOriginalNameTitle(TopOriginalShowModel newsItemHolder) {
        ArrayList<Section> sections = WebConfigurationManager.getInstance().getMainConfig().getUserPreferredOriginalAndShowList(mContext);
        if (newsItemHolder != null && sections != null) {
            final NewsItem newsItem = newsItemHolder.getNewsItem();
            if (newsItem != null) {
                String customAttribute = newsItem.getCustomAttribute();
                originalNameTextView.setVisibility(View.GONE);
                for (Section section : sections) {
                    if (section != null && section.getCustomAttribute() != null) {
                        if (section.getCustomAttribute().equalsIgnoreCase(customAttribute)) {
                            if (StringUtils.isNonEmpty(section.getTitle())) {
                                originalNameTextView.setText(section.getTitle());
                                originalNameTextView.setVisibility(View.VISIBLE);
                            } else {
                                originalNameTextView.setVisibility(View.GONE);
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * A null holder leaves the views unchanged. Common elements load first, then this layout
     * overrides the date, name and footer text.
     */
    @Override
    public void onBind(final TopOriginalShowModel newsItemHolder) {
        if (newsItemHolder != null) {
            loadCommonUIElements(newsItemHolder);
            pubDateTextView.setVisibility(View.GONE);
            setOriginalNameTitle(newsItemHolder);
            moreTextView.setText(MORE_EPISODES);
        }
    }
}
