/*
 * Shows a list of NewsItem entries as originals rows, binding each with a flag that tells whether
 * it is the last row. Bound holders are collected so that onDestroy can release each one and then
 * drop the context.
 */
package com.abc.abcnews.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.abc.abcnews.R;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.ui.originalsAndShows.viewholders.OriginalViewHolder;

import java.util.ArrayList;
import java.util.List;

public class OriginalsRecyclerViewAdapter extends RecyclerView.Adapter<OriginalViewHolder> {

    private Context mContext;
    private List<NewsItem> mOriginalsList;
    private ArrayList<OriginalViewHolder> mViewHolderList;

    public OriginalsRecyclerViewAdapter(Context context, List<NewsItem> originalsList) {
        this.mContext = context;
        mOriginalsList = originalsList;
        mViewHolderList = new ArrayList<OriginalViewHolder>();
    }

    /**
     * Returns true only for the final index of a non-null list; for example, size 4 gives true at
     * position 3, and an empty list never matches because no position equals -1.
     */
    private boolean isLastItem(int position) {
        if (mOriginalsList != null && position == mOriginalsList.size() - 1) {
            return true;
        }
        return false;
    }

    @Override
    public int getItemCount() {
        if (mOriginalsList != null)
            return mOriginalsList.size();
        else
            return 0;
    }

    @Override
    public void onBindViewHolder(OriginalViewHolder holder, int position) {
        if (mOriginalsList != null) {
            boolean isLastItem = isLastItem(position);
            holder.onBind(mOriginalsList.get(position), isLastItem);
            // Each bind appends the holder, so a recycled holder is listed once per bind and
            // receives onDestroy that many times.
            mViewHolderList.add(holder);
        }
    }


    @Override
    public OriginalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.original_item, parent, false);
        return new OriginalViewHolder(mContext, view);
    }
    
    /**
     * Replaces the reference only; no change notification is sent here.
     */
    public void setOriginalsList(List<NewsItem> showsList) {
        mOriginalsList = showsList;
    }

    public void onDestroy() {
        if (mViewHolderList != null && !mViewHolderList.isEmpty()) {
            for (OriginalViewHolder holder : mViewHolderList) {
                holder.onDestroy();
            }
        }

        mContext = null;
    }
}
