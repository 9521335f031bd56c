/*
 * Shows a mixed list of top originals and shows, choosing a row layout and holder from each
 * model's type value. Show and original rows share one module layout but get different holders,
 * each wired to the click callback. Anything else, including null models or models without a type,
 * gets the empty layout and holder. Binding goes through BaseOriginalShowsViewHolder.onBind, and
 * onDestroy clears the context and callback references.
 */
package com.abc.abcnews.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.abc.abcnews.R;
import com.abc.abcnews.model.TopOriginalShowModel;
import com.abc.abcnews.model.TopOriginalShowRecyclerViewType;
import com.abc.abcnews.ui.originalsAndShows.TopOriginalsFragment;
import com.abc.abcnews.ui.originalsAndShows.viewholders.BaseOriginalShowsViewHolder;
import com.abc.abcnews.ui.originalsAndShows.viewholders.EmptyOriginalShowViewHolder;
import com.abc.abcnews.ui.originalsAndShows.viewholders.TopOriginalOriginalViewHolder;
import com.abc.abcnews.ui.originalsAndShows.viewholders.TopOriginalShowViewHolder;

import java.util.List;

public class TopOriginalsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference and never replaced, so the adapter reads the caller's list directly.
     */
    private final List<TopOriginalShowModel> mModelList;
    private Context mContext;
    private TopOriginalsFragment.TopOriginalsClickCallbackInterface mCallbackInterface;

    public TopOriginalsRecyclerViewAdapter(Context context, List<TopOriginalShowModel> modelList, TopOriginalsFragment.TopOriginalsClickCallbackInterface callbackInterface) {
        mContext = context;
        mModelList = modelList;
        mCallbackInterface = callbackInterface;
    }

    /**
     * The layout choice must agree with onCreateViewHolder's holder choice: the same two type
     * values that get the module layout get a real holder, and every other value gets the empty
     * layout and holder.
     */
    private View getInflatedView(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view;
        if (viewType == TopOriginalShowRecyclerViewType.SHOW.getValue() || viewType == TopOriginalShowRecyclerViewType.ORIGINAL.getValue()) {
            view = inflater.inflate(R.layout.top_original_show_module, parent, false);
        } else {
            view = inflater.inflate(R.layout.module_empty, parent, false);
        }
        return view;
    }

    @Override
    public int getItemCount() {
        if (mModelList != null) {
            return mModelList.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null model, or one with no type, maps to UNKNOWN, which leads to the empty layout and
        // holder.
        TopOriginalShowModel model = mModelList.get(position);
        if (model != null && model.getType() != null) {
            return model.getType().getValue();
        } else {
            return TopOriginalShowRecyclerViewType.UNKNOWN.getValue();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (mModelList != null) {
            TopOriginalShowModel model = mModelList.get(position);
            // Only holders of type BaseOriginalShowsViewHolder are bound; any other holder keeps
            // its inflated layout unchanged.
            if (holder instanceof BaseOriginalShowsViewHolder) {
                BaseOriginalShowsViewHolder viewHolder = (BaseOriginalShowsViewHolder) holder;
                viewHolder.onBind(model);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = getInflatedView(parent, viewType);
        RecyclerView.ViewHolder viewHolder;
        if (viewType == TopOriginalShowRecyclerViewType.SHOW.getValue()) {
            viewHolder = new TopOriginalShowViewHolder(mContext, view, mCallbackInterface);
        } else if (viewType == TopOriginalShowRecyclerViewType.ORIGINAL.getValue()) {
            viewHolder = new TopOriginalOriginalViewHolder(mContext, view, mCallbackInterface);
        } else {
            viewHolder = new EmptyOriginalShowViewHolder(mContext, view);
        }
        return viewHolder;
    }

    /**
     * Clears references only; holders created earlier keep the context and callback they were
     * given.
     */
    public void onDestroy() {
        mContext = null;
        mCallbackInterface = null;
    }
}
