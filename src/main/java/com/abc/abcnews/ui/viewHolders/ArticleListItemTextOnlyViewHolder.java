/*
 * Displays a saved article as a text-only row: headline, relative publication time, an optional
 * hashtag with a bell icon, an unread marker and a kebab menu. onBindViewHolder fills these from
 * the NewsItem and wires two taps. The kebab button opens a popup whose action unsaves the item,
 * and the row opens NewsItemActivity with the held section and the item's guid.
 * mIsPopupWindowShowing is the only mutable state; the kebab click and the popup's dismiss
 * listener share it so that a second popup cannot open while one is shown.
 */
package com.abc.abcnews.ui.viewHolders;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.appboy.NotificationUtils;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.ui.NewsItemActivity;
import com.abc.abcnews.util.KebabMenuUtils;
import com.abc.abcnews.util.NewsItemUtil;
import com.abc.abcnews.views.AbcTextView;

public class ArticleListItemTextOnlyViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.saved_articles_unread_indicator_image)
    ImageView unreadIndicatorImage;

    @Bind(R.id.base_article_list_item_timestamp)
    AbcTextView savedNewsItemPublicationDate;

    @Bind(R.id.base_article_list_item_hashtag)
    AbcTextView savedNewsItemCustomAttribute;

    @Bind(R.id.base_article_list_item_headline)
    AbcTextView savedNewsItemHeadline;

    @Bind(R.id.base_article_list_item_container)
    RelativeLayout listItemContainer;

    @Bind(R.id.base_article_list_item_kebab_menu_button)
    ImageButton kebabMenuButton;

    @Bind(R.id.base_article_list_item_hashtag_bell_icon)
    ImageView followingHashtagIndicatorBell;

    @Bind(R.id.base_article_list_item_hashtag_container)
    RelativeLayout savedNewsItemHashtagContainer;

    /**
     * The section given to the constructor; every row-open intent carries it as "extraSection".
     */
    private Section mSection;

    /**
     * Set to true right after the popup is shown and back to false in its dismiss listener; while
     * it is true, kebab clicks do nothing.
     */
    private boolean mIsPopupWindowShowing;

    public ArticleListItemTextOnlyViewHolder(View itemView, Section section) {
        super(itemView);

        mSection = section;
        ButterKnife.bind(this, itemView);
    }

    private void setHeadlineText(NewsItem newsItem) {
        String headline = newsItem.getTitle();
        savedNewsItemHeadline.setText(headline);
    }

    private void setTimeStamp(Context context, NewsItem newsItem) {
        String timeStamp = NewsItemUtil.relativeDate(newsItem.getPubTimestamp(), context, false);
        savedNewsItemPublicationDate.setText(timeStamp);
        savedNewsItemPublicationDate.setGravity(Gravity.TOP);
    }

    private void setupHashTagTextView(Context context, NewsItem newsItem) {
        // Both the attribute key and the display name must be non-empty, and TextUtils.isEmpty
        // treats null as empty, so if either is missing the whole hashtag container, bell
        // included, is hidden.
        if (!TextUtils.isEmpty(newsItem.getCustomAttribute()) && !TextUtils.isEmpty(newsItem.getDisplayName())) {
            savedNewsItemHashtagContainer.setVisibility(View.VISIBLE);
            savedNewsItemCustomAttribute.setText(newsItem.getDisplayName());
            NotificationUtils.setBellIconVisibility(context,followingHashtagIndicatorBell,newsItem.getCustomAttribute());
        } else {
            savedNewsItemHashtagContainer.setVisibility(View.GONE);
        }
    }

    public void onBindViewHolder(final Context context, final NewsItem newsItem, int listPosition) {
        long newsItemGuid = newsItem.getGuidLong();
        setupHashTagTextView(context, newsItem);
        setHeadlineText(newsItem);
        setTimeStamp(context, newsItem);
        toggleReadIndicator(context, newsItem);
        kebabMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a menu is open, further taps are ignored until onDismiss resets the flag,
                // so popups never stack.
                if (!mIsPopupWindowShowing) {
                    LayoutInflater layoutInflater
                            = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View popupView = layoutInflater.inflate(R.layout.kebab_menu, null);
                    final PopupWindow popupWindow = KebabMenuUtils.getPopupWindowInstance(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            mIsPopupWindowShowing = false;
                        }
                    });
                    popupWindow.showAsDropDown(kebabMenuButton);
                    mIsPopupWindowShowing = true;
                    setupKebabMenuUI(popupView, context);
                    // The listener sits on the popup's root view, so a tap on the menu that no
                    // child view consumes unsaves the item. Dismissing the popup then resets the
                    // flag through onDismiss.
                    popupView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NewsItemUtil.unsaveNewsItem(context, newsItem);
                            popupWindow.dismiss();
                        }
                    });
                    KebabMenuUtils.updatePopupWindow(kebabMenuButton, popupWindow);
                }
            }
        });
        setListItemOnClickListener(context, newsItem);
    }

    /**
     * The kebab layout is shared, so this hides the follow option and relabels the save button
     * with the unsave message. The null checks let a layout without those ids pass unchanged.
     */
    private void setupKebabMenuUI(View view, Context context) {
        KebabMenuUtils.displaySingleButton(view, KebabMenuUtils.HIDE_FOLLOW_BUTTON);
        LinearLayout saveButton = (LinearLayout) view.findViewById(R.id.module_kebab_menu_save_button);
        if (saveButton != null) {
            AbcTextView saveButtonTextView = (AbcTextView) saveButton.findViewById(R.id.module_kebab_menu_save_button_text);
            if (saveButtonTextView != null) {
                saveButtonTextView.setText(context.getString(R.string.unsave_kebab_menu_message));
            }
        }
    }

    /**
     * The guid is read once, at bind time, and captured by the click listener.
     */
    public void setListItemOnClickListener(Context context, NewsItem newsItem) {
        setupListItemOnClick(context, newsItem.getGuidLong());
    }

    private void setupListItemOnClick(final Context context, final long newsItemGuid){
        listItemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NewsItemActivity.class);
                intent.putExtra("extraSection", mSection);
                // A guid of zero or below is treated as absent: the activity still starts with the
                // section but without a guid extra, and nothing is marked read. For example, with
                // guid 0 the intent carries only extraSection.
                if(newsItemGuid > 0){
                    intent.putExtra("extraNewsItemGuid", newsItemGuid);
                    NewsItemUtil.markArticleAsRead(context,newsItemGuid);
                }

                context.startActivity(intent);
            }
        });
    }

    private void toggleReadIndicator(Context context, NewsItem newsItem) {
        // INVISIBLE rather than GONE keeps the indicator's space, so the row layout does not shift
        // between read and unread items.
        if (!newsItem.isViewed(context)) {
            unreadIndicatorImage.setVisibility(View.VISIBLE);
        } else
            unreadIndicatorImage.setVisibility(View.INVISIBLE);
    }
}
