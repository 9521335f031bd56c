package com.abc.abcnews.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.abc.abcnews.R;
import com.abc.abcnews.model.HashtagTopic;
import com.abc.abcnews.model.HashtagTopicItem;
import com.abc.abcnews.ui.viewHolders.HashtagTopicItemViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one hashtag topic, each a headline list row. Every row is bound with the topic's alert
 * tag, which drives the follow bell, and its display name, which is the hashtag text shown.
 */
public class HashtagTopicRecyclerAdapter extends RecyclerView.Adapter<HashtagTopicItemViewHolder> {

    private Context mContext;
    private HashtagTopic mHashtagTopic;
    private List<HashtagTopicItem> mHashtagTopicItems = new ArrayList<>();

    public HashtagTopicRecyclerAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return mHashtagTopicItems.size();
    }

    @Override
    public void onBindViewHolder(HashtagTopicItemViewHolder holder, int position) {
        holder.onBindView(mContext, mHashtagTopicItems.get(position),
                mHashtagTopic.getHashtagTopic(), mHashtagTopic.getDisplayName());
    }

    @Override
    public HashtagTopicItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.module_headline_list_item, parent, false);
        return new HashtagTopicItemViewHolder(view);
    }

    /**
     * Replaces every row with the topic's items. A null topic or item list leaves no rows.
     */
    public void updateHashtagTopic(HashtagTopic hashtagTopic) {
        mHashtagTopic = hashtagTopic;
        mHashtagTopicItems = new ArrayList<>();
        if (hashtagTopic != null && hashtagTopic.getHashtagTopicItemList() != null) {
            mHashtagTopicItems.addAll(hashtagTopic.getHashtagTopicItemList());
        }
        notifyDataSetChanged();
    }

    /**
     * Call once the list no longer uses the adapter; rows can no longer be created or bound.
     */
    public void onDestroy() {
        mContext = null;
    }
}
