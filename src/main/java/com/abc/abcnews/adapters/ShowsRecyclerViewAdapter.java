/*
 * Shows a list of NewsItem entries as show rows, passing each holder the item, a last-row flag,
 * the current video renditions and an optional Module. Renditions are read at bind time, so
 * setVideoRenditions affects only rows bound afterwards. Bound holders are collected so onDestroy
 * can release each one and then drop the context.
 */
package com.abc.abcnews.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.abc.abcnews.R;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.VideoRendition;
import com.abc.abcnews.model.Module;
import com.abc.abcnews.ui.originalsAndShows.viewholders.ShowViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ShowsRecyclerViewAdapter extends RecyclerView.Adapter<ShowViewHolder> {

    private Context mContext;
    private List<NewsItem> mShowsList;
    private ArrayList<ShowViewHolder> mViewHolderList;
    /**
     * Null until setVideoRenditions is called; holders bound before then receive null.
     */
    private List<VideoRendition> mVideoRenditions;
    /**
     * Set only by the three-argument constructor and null otherwise.
     */
    private Module mModule;

    public ShowsRecyclerViewAdapter(Context context, List<NewsItem> showsList) {
        this.mContext = context;
        mShowsList = showsList;
        mViewHolderList = new ArrayList<>();
    }

    public ShowsRecyclerViewAdapter(Context context, List<NewsItem> showsList, Module module){
        this(context, showsList);
        mModule = module;
    }

    /**
     * Returns true only for the final index of a non-null list; an empty list never matches
     * because no position equals -1.
     */
    private boolean isLastItem(int position) {
        if (mShowsList != null && position == mShowsList.size() - 1) {
            return true;
        }
        return false;
    }

    @Override
    public int getItemCount() {
        if (mShowsList != null)
            return mShowsList.size();
        else
            return 0;
    }

    @Override
    public void onBindViewHolder(ShowViewHolder holder, int position) {
        if (mShowsList != null) {
            boolean isLastItem = isLastItem(position);
            holder.onBind(mShowsList.get(position), isLastItem, mVideoRenditions, mModule);
            // Each bind appends the holder, so a recycled holder is listed once per bind and
            // receives onDestroy that many times.
            mViewHolderList.add(holder);
        }
    }


    @Override
    public ShowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.show_item, parent, false);
        return new ShowViewHolder(mContext, view);
    }

    public void setVideoRenditions(List<VideoRendition> videoRenditions){
        mVideoRenditions = videoRenditions;
    }

    /**
     * Replaces the reference only; no change notification is sent here.
     */
    public void setShowsList(List<NewsItem> showsList) {
        mShowsList = showsList;
    }

    public void onDestroy() {
        if (mViewHolderList != null && !mViewHolderList.isEmpty()) {
            for (ShowViewHolder holder : mViewHolderList) {
                holder.onDestroy();
            }
        }

        mContext = null;
    }
}
