/*
 * Shows a live blog card: a fixed label, the blog's title and a dismiss button, up to three of the
 * newest entries with timestamps and dividers, and a footer link. onBind accepts only a
 * LiveBlogModule and copies the blog's items. It then fills the header, the entries and the footer
 * in that order. Both the entry list and the footer open the blog's url in WebViewActivity. The
 * dismiss button dismisses the blog through the module and then notifies the data-change listener.
 * onDestroy clears the context and the bound views.
 */
package com.abc.abcnews.ui.modules.viewholders;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.data.table.LiveBlog;
import com.abc.abcnews.data.table.LiveBlogItem;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.model.Module;
import com.abc.abcnews.ui.WebViewActivity;
import com.abc.abcnews.ui.modules.LiveBlogModule;
import com.abc.abcnews.ui.myAlerts.ViewHolderListItemDataChangeListener;
import com.abc.abcnews.views.AbcTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * This view holder will manage showing the live blog entries, the live blog
 * label, the title and the footer.
 */
public class LiveBlogViewHolder extends BaseModuleViewHolder<LiveBlogViewHolder> {

    private final int MAX_NUMBER_OF_LIVE_BLOG_ENTRIES = 3;

    @Bind(R.id.live_blog_module_title)
    AbcTextView liveBlogTitleTextView;

    @Bind(R.id.live_blog_content_title)
    AbcTextView liveBlogContentTitleTextView;

    @Bind(R.id.live_blog_dismiss_button)
    ImageView liveBlogDismissButtonImageView;

    @Bind(R.id.live_blog_footer_selector)
    View liveBlogFooterSelectorView;

    @Bind(R.id.live_blog_footer_text)
    AbcTextView liveBlogFooterText;

    @Bind(R.id.live_blog_footer_icon)
    ImageView liveBlogFooterIcon;

    @Bind(R.id.live_blog_entry_container_one)
    RelativeLayout liveBlogEntryContainerOne;

    @Bind(R.id.live_blog_entry_container_two)
    RelativeLayout liveBlogEntryContainerTwo;

    @Bind(R.id.live_blog_entry_container_three)
    RelativeLayout liveBlogEntryContainerThree;

    @Bind(R.id.live_blog_entry_text_view_one)
    AbcTextView liveBlogEntryTextOne;

    @Bind(R.id.live_blog_entry_text_view_two)
    AbcTextView liveBlogEntryTextTwo;

    @Bind(R.id.live_blog_entry_text_view_three)
    AbcTextView liveBlogEntryTextThree;

    @Bind(R.id.live_blog_entry_time_stamp_one)
    AbcTextView liveBlogTimeStampOne;

    @Bind(R.id.live_blog_entry_time_stamp_two)
    AbcTextView liveBlogTimeStampTwo;

    @Bind(R.id.live_blog_entry_time_stamp_three)
    AbcTextView liveBlogTimeStampThree;

    @Bind(R.id.live_blog_entry_divider_one_and_two)
    ImageView dividerOne;

    @Bind(R.id.live_blog_entry_divider_two_and_three)
    ImageView dividerTwo;

    @Bind(R.id.live_blog_item_list)
    RelativeLayout liveBlogEntriesListContainer;

    /**
     * Cleared in onDestroy; startWebViewActivity checks it for null, so a click after destruction
     * starts nothing.
     */
    private Context mContext;
    /**
     * A private copy of the blog's items taken in onBind; populateLiveBlogEntries indexes it from
     * the end.
     */
    private ArrayList<LiveBlogItem> mLiveBlogItems;
    /**
     * Notified only after the dismiss button has dismissed the blog through mLiveBlogModule.
     */
    private ViewHolderListItemDataChangeListener mViewHolderDataChangeListener;
    private LiveBlog mLiveBlog;
    /**
     * Set together with mLiveBlog on each accepted bind; the click handlers read both when
     * clicked, so they act on the latest bound module.
     */
    private LiveBlogModule mLiveBlogModule;


    public LiveBlogViewHolder(Context context, View itemView, List<Module> modules, ViewHolderListItemDataChangeListener viewHolderDataChangeListener, Section section) {
        super(context, itemView, modules, section);
        mContext = context;
        mViewHolderDataChangeListener = viewHolderDataChangeListener;

        // A binding failure is only printed, so the holder is still built with some or all view
        // fields left null; only the title, content title, footer text and footer icon are checked
        // for null before use.
        try {
            ButterKnife.bind(this, itemView);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Populate the live blog entries with values
     *
     * @param size - The number of live blog entries
     */
    private void populateLiveBlogEntries(int size) {
        //Entries are shown starting from the end of the list
        //If there is a live blog entry
        if (size >= 1) {
            liveBlogEntryContainerOne.setVisibility(View.VISIBLE);
            //Set the first entry (last item of the list)
            LiveBlogItem liveBlogItemOne = mLiveBlogItems.get(size - 1);
            liveBlogEntryTextOne.setText(liveBlogItemOne.getContent());
            liveBlogTimeStampOne.setText(liveBlogItemOne.getTime());
            //Hide the rest
            liveBlogEntryContainerTwo.setVisibility(View.GONE);
            // Hiding these before the size checks resets slots and dividers that a previous,
            // longer bind made visible.
            liveBlogEntryContainerThree.setVisibility(View.GONE);
            dividerOne.setVisibility(View.GONE);
            dividerTwo.setVisibility(View.GONE);

            if (size >= 2) {
                liveBlogEntryContainerTwo.setVisibility(View.VISIBLE);
                dividerOne.setVisibility(View.VISIBLE);
                // Worked example: with size 5 the three slots show indices 4, 3 and 2; with size 2
                // they show 1 and 0, and slot three stays hidden.
                LiveBlogItem liveBlogItemTwo = mLiveBlogItems.get(size - 2);
                liveBlogEntryTextTwo.setText(liveBlogItemTwo.getContent());
                liveBlogTimeStampTwo.setText(liveBlogItemTwo.getTime());
                liveBlogEntryContainerThree.setVisibility(View.GONE);
                if (size >= 3) {
                    liveBlogEntryContainerThree.setVisibility(View.VISIBLE);
                    // dividerTwo sits between slots two and three, so it appears only when a third
                    // entry exists, just as dividerOne needs a second.
                    dividerTwo.setVisibility(View.VISIBLE);
                    LiveBlogItem liveBlogItemThree = mLiveBlogItems.get(size - 3);
                    liveBlogEntryTextThree.setText(liveBlogItemThree.getContent());
                    liveBlogTimeStampThree.setText(liveBlogItemThree.getTime());
                }
            }
        } else {
            // With zero items every slot and divider is hidden, but the list click, header and
            // footer are still set up.
            liveBlogEntryContainerOne.setVisibility(View.GONE);
            liveBlogEntryContainerTwo.setVisibility(View.GONE);
            liveBlogEntryContainerThree.setVisibility(View.GONE);
            dividerOne.setVisibility(View.GONE);
            dividerTwo.setVisibility(View.GONE);
        }

        // The list click is attached whether or not any entry is visible, so even an empty list
        // area opens the blog url.
        setupLiveBlogListOnClick();
    }

    /**
     * Set up the live blog footer with the appropriate click listener
     */
    private void setupLiveBlogFooter() {
        if (liveBlogFooterText != null) {
            liveBlogFooterText.setText(mContext.getResources().getString(R.string.live_blog_footer_text));
        }

        if (liveBlogFooterIcon != null) {
            liveBlogFooterIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_seemore));
        }

        // The footer and the entry list open the same page through startWebViewActivity.
        liveBlogFooterSelectorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startWebViewActivity();
            }
        });
    }

    /**
     * Set up the header of the live blog module with text and listener
     */
    private void setupLiveBlogHeader() {
        if (liveBlogTitleTextView != null) {
            liveBlogTitleTextView.setText(mContext.getResources().getString(R.string.live_blog_title));
        }

        // When the blog has no title the view is left as it was, so it can keep text from an
        // earlier bind.
        if (liveBlogContentTitleTextView != null && !TextUtils.isEmpty(mLiveBlog.liveBlogTitle)) {
            liveBlogContentTitleTextView.setText(mLiveBlog.liveBlogTitle);
        }

        liveBlogDismissButtonImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_close_white));

        liveBlogDismissButtonImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The module is dismissed before the listener is told, so the listener already
                // sees the changed state.
                mLiveBlogModule.dismissLiveBlog();
                mViewHolderDataChangeListener.onViewHolderDataChange();
            }
        });
    }

    /**
     * Set up the live blog list's on click listener
     */
    private void setupLiveBlogListOnClick() {
        liveBlogEntriesListContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startWebViewActivity();
            }
        });
    }

    /**
     * Start the WebViewActivity with the url to view
     */
    private void startWebViewActivity() {
        if (mContext != null) {
            Intent intent = new Intent(mContext, WebViewActivity.class);
            // The url is read from mLiveBlog when the click happens, so it comes from the latest
            // bind, and it travels under the key UrlFromLinkClick.
            intent.putExtra("UrlFromLinkClick", mLiveBlog.liveBlogUrl);
            mContext.startActivity(intent);
        }
    }

    /**************************************
     * BaseModuleViewHolder LifeCycle
     *************************************/

    @Override
    public void onBind(Module module) {
        //Check if the instance of the passed in module is of LiveBlogModule
        if (module instanceof LiveBlogModule) {
            // Other module types are ignored and leave the views with their previous content.
            mLiveBlogModule = (LiveBlogModule) module;
            mLiveBlog = mLiveBlogModule.getLiveBlog();


            // When the blog has no item list nothing is refreshed, including the header and
            // footer.
            if (mLiveBlog.getLiveBlogItems() != null) {
                // Copying keeps the indices used by populateLiveBlogEntries stable even if the
                // blog's own collection changes later.
                mLiveBlogItems = new ArrayList<>(mLiveBlog.getLiveBlogItems());
                int size = mLiveBlogItems.size();

                // The entries step also attaches the list click, so all click handlers are in
                // place once these three calls finish.
                setupLiveBlogHeader(); //Set up the header
                populateLiveBlogEntries(size); //Populate the list
                setupLiveBlogFooter(); //Finally add the footer
            }
        }
    }

    @Override
    public void onDestroy() {
        // Nulling the context makes startWebViewActivity do nothing for late clicks;
        // ButterKnife.unbind then nulls every bound view field through
        // LiveBlogViewHolder$$ViewBinder.
        mContext = null;
        ButterKnife.unbind(this);
    }
}
