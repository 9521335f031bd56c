/*
 * Renders one followable custom attribute as a row with its display name and a follow/unfollow
 * button. onBindViewHolder sets the label and then calls toggleFollowUnfollowButton. That method
 * reads the following state from local storage through NotificationUtils and sets the icon, text,
 * color and click listener to match. Each click changes the subscription, broadcasts the change
 * and calls the toggle again, so the button is redrawn from stored state rather than flipped
 * locally.
 */
package com.abc.abcnews.ui.viewHolders;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.appboy.NotificationUtils;
import com.abc.abcnews.views.AbcTextView;

public class AlertsCustomAttributeListItemViewHolder extends RecyclerView.ViewHolder{

    @Bind(R.id.custom_attribute_list_item_hashtag_text_view)
    AbcTextView customAttributeListItemHashTagTextView;
    @Bind(R.id.custom_attribute_list_item_follow_button_container)
    LinearLayout customAttributeFollowButton;
    @Bind(R.id.custom_attribute_list_item_follow_button_icon)
    ImageView customAttributeFollowButtonIcon;
    @Bind(R.id.custom_attribute_list_item_follow_button_text_view)
    AbcTextView customAttributeFollowButtonTextView;

    public AlertsCustomAttributeListItemViewHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);
    }

    /**
     * customAttribute is the key used for the storage lookup and for subscribing;
     * customAttributeDisplayName is only shown as text.
     */
    public void onBindViewHolder(Context context,String customAttribute, String customAttributeDisplayName){
        customAttributeListItemHashTagTextView.setText(customAttributeDisplayName);
        toggleFollowUnfollowButton(context,customAttribute);
    }

    /**
     * Each call replaces the container's previous click listener, so only one handler is attached
     * at a time. The state comes from storage rather than a field, so a change made elsewhere
     * shows up the next time the row is bound.
     */
    private void toggleFollowUnfollowButton(final Context context,final String customAttribute){
        if(NotificationUtils.isFollowingCustomAttributeInLocalStorage(context,customAttribute)){
            customAttributeFollowButtonIcon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.video_icon_followed, null));
            customAttributeFollowButtonTextView.setText(context.getResources().getString(R.string.unfollow_button_text));
            customAttributeFollowButtonTextView.setTextColor(context.getResources().getColor(R.color.dark_yellow));
            customAttributeFollowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NotificationUtils.unsubscribeToAppboyCustomAttribute(context,customAttribute);
                    // After unsubscribing, the broadcast notifies other receivers, and the
                    // recursive toggle rereads local storage. Which look follows therefore depends
                    // on what the unsubscribe call stored.
                    NotificationUtils.sendFollowUnfollowBroadcast(context);
                    toggleFollowUnfollowButton(context,customAttribute);
                }
            });
        }else{

            customAttributeFollowButtonIcon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.video_icon_follow, null));
            customAttributeFollowButtonTextView.setText(context.getResources().getString(R.string.follow_button_text));
            customAttributeFollowButtonTextView.setTextColor(context.getResources().getColor(R.color.black));
            customAttributeFollowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This mirrors the unfollow branch: subscribe, broadcast, then redraw from
                    // storage.
                    NotificationUtils.subscribeToAppboyCustomAttribute(context,customAttribute);
                    NotificationUtils.sendFollowUnfollowBroadcast(context);
                    toggleFollowUnfollowButton(context, customAttribute);
                }
            });
        }
    }

}
