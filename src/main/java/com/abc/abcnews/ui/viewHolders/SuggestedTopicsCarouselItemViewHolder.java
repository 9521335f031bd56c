/*
 * Shows one suggested topic in a carousel as an image plus a display name, and turns a tap into a
 * follow or unfollow toggle. onBindViewHolder loads the image with Picasso when a URL exists and
 * sets the name. It then installs a click listener that checks local storage through
 * NotificationUtils and subscribes or unsubscribes the topic's custom attribute. After that, the
 * listener notifies the stored data-change listener so the owner can refresh.
 */
package com.abc.abcnews.ui.viewHolders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.appboy.NotificationUtils;
import com.abc.abcnews.model.SuggestedTopic;
import com.abc.abcnews.ui.myAlerts.ViewHolderListItemDataChangeListener;
import com.squareup.picasso.Picasso;

public class SuggestedTopicsCarouselItemViewHolder extends RecyclerView.ViewHolder{

    @Bind(R.id.suggested_topics_carousel_item)
    RelativeLayout suggestedTopicCarouselItem;

    @Bind(R.id.suggested_topics_carousel_image)
    ImageView suggestedTopicCarouselImage;

    @Bind(R.id.suggested_topics_carousel_hashtag_textview)
    TextView suggestedTopicsCarouselTextView;

    /**
     * This field is kept across binds, because a null argument leaves the earlier listener in
     * place. It must be non-null before any tap with a valid attribute, since the click handler
     * calls it without a check.
     */
    private ViewHolderListItemDataChangeListener mSuggestedTopicsCarouselViewHolderDataListener;

    public SuggestedTopicsCarouselItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Returns true only for a non-null, non-empty string; a string of spaces still counts as
     * valid.
     */
    private boolean isCustomAttributeValid(String customAttribute) {
        if (customAttribute != null && !TextUtils.isEmpty(customAttribute)) {
            return  true;
        }
        return false;
    }

    public void onBindViewHolder(final Context context, final SuggestedTopic suggestedTopic,
                                 ViewHolderListItemDataChangeListener suggestedTopicsCarouselViewHolderDataListener) {

        if (suggestedTopicsCarouselViewHolderDataListener != null) {
            mSuggestedTopicsCarouselViewHolderDataListener = suggestedTopicsCarouselViewHolderDataListener;
        }

        String imageUrl = suggestedTopic.getImageUrl();
        // With no URL, the image view keeps whatever a recycled holder showed last.
        if (imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
            //Use Picasso image loader to load image
            Picasso.with(context).load(imageUrl)
                    .fit()
                    .centerInside()
                    .placeholder(R.drawable.widget_imgplaceholder_sm).into(suggestedTopicCarouselImage);
        }

        // A null or empty display name likewise leaves the previous text in place.
        if (isCustomAttributeValid(suggestedTopic.getDisplayName())) {
            suggestedTopicsCarouselTextView.setText(suggestedTopic.getDisplayName());
        }

        // Associate the custom attribute to button
        final String suggestedTopicCustomAttribute = suggestedTopic.getCustomAttribute();

        // The attribute and context are captured at bind time. The data listener is read from the
        // field at tap time, so the tap uses whichever listener the latest bind stored.
        suggestedTopicCarouselItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local storage state decides the direction: a followed attribute is
                // unsubscribed and an unfollowed one is subscribed. An invalid attribute matches
                // neither branch, so the tap does nothing.
                if (isCustomAttributeValid(suggestedTopicCustomAttribute)
                        && NotificationUtils.isFollowingCustomAttributeInLocalStorage(context,
                        suggestedTopicCustomAttribute)) {
                    // Unfollow current topic
                    NotificationUtils.unsubscribeToAppboyCustomAttribute(context, suggestedTopicCustomAttribute);

                    // Runs after the change, so the owner redraws with the new followed state.
                    mSuggestedTopicsCarouselViewHolderDataListener.onViewHolderDataChange();

                } else if (isCustomAttributeValid(suggestedTopicCustomAttribute)
                        && !NotificationUtils.isFollowingCustomAttributeInLocalStorage(context,
                        suggestedTopicCustomAttribute)) {
                    // Follow current topic
                    NotificationUtils.subscribeToAppboyCustomAttribute(context, suggestedTopicCustomAttribute);
                    mSuggestedTopicsCarouselViewHolderDataListener.onViewHolderDataChange();
                }
            }
        });
    }
}
