/*
 * Adapter for the saved-articles list, holding a list of NewsItem objects supplied through
 * updateSavedArticleList. For each item it chooses an image layout or a text-only layout depending
 * on whether the item has a non-empty image URL, then leaves binding to the view holder. Every
 * view holder receives the same Section.
 */
package com.abc.abcnews.ui.savedArticles;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.abc.abcnews.R;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.ui.enums.ListItemType;
import com.abc.abcnews.ui.viewHolders.ArticleListItemTextOnlyViewHolder;
import com.abc.abcnews.ui.viewHolders.ArticleListItemWithImageViewHolder;

import java.util.ArrayList;

public class SavedArticlesRecyclerViewAdapter extends RecyclerView.Adapter<ArticleListItemTextOnlyViewHolder> {

    private ArrayList<NewsItem> mSavedNewsItems;

    /**
     * Used to inflate and bind rows; setContextToNull clears it when the owning fragment is
     * destroyed.
     */
    private Context mContext;

    private Section mSection;

    public SavedArticlesRecyclerViewAdapter(Context context, Section section) {
        super();

        mSavedNewsItems = new ArrayList<>();
        mContext = context;
        mSection = section;
    }

    @Override
    public int getItemCount() {
        return mSavedNewsItems == null ? 0 : mSavedNewsItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        NewsItem savedNewsItem = mSavedNewsItems.get(position);

        // An item with an image whose URL is empty still gets the text-only type.
        if (savedNewsItem.image != null && !TextUtils.isEmpty(savedNewsItem.image.url)) {
            return ListItemType.IMAGE.getValue();
        } else {
            return ListItemType.NO_IMAGE.getValue();
        }
    }

    @Override
    public void onBindViewHolder(ArticleListItemTextOnlyViewHolder viewHolder, int position) {
        NewsItem savedNewsItem = mSavedNewsItems.get(position);

        viewHolder.onBindViewHolder(mContext, savedNewsItem, position);
    }

    @Override
    public ArticleListItemTextOnlyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        // The view type is turned back into an enum by indexing values(), so this relies on
        // getValue() returning the constant's ordinal; every type except IMAGE gets the text-only
        // layout.
        ListItemType listItemType = ListItemType.values()[viewType];
        switch (listItemType) {
            case IMAGE:
                itemView = LayoutInflater.from(mContext).inflate(R.layout.base_article_list_item_image, parent, false);
                // The image holder is returned as the text-only holder type, so onBindViewHolder
                // treats both kinds alike.
                return new ArticleListItemWithImageViewHolder(itemView, mSection);
            default:
                itemView = LayoutInflater.from(mContext).inflate(R.layout.base_article_list_item_text_only, parent, false);
                return new ArticleListItemTextOnlyViewHolder(itemView, mSection);
        }
    }

    public void setContextToNull() {
        mContext = null;
    }

    public void updateSavedArticleList(ArrayList<NewsItem> savedNewsItems) {
        if (savedNewsItems != null) {
            // The caller may pass the list this adapter already holds; clearing it then would drop the new data
            if (mSavedNewsItems != savedNewsItems) {
                mSavedNewsItems.clear();
            }
            // The adapter keeps the caller's list object itself, so later changes the caller makes
            // to that list show up after the next notify; a null argument is ignored.
            mSavedNewsItems = savedNewsItems;
            notifyDataSetChanged();
        }
    }
}
