/*
 * Shows the alert topics a user can manage, one row per custom attribute key and display name. The
 * fragment hands it a pair list through updateAlertTopicList, which filters the list before rows
 * are bound. The held context inflates each row and is passed to the row holder.
 */
package com.abc.abcnews.ui.myAlerts;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.abc.abcnews.R;
import com.abc.abcnews.ui.viewHolders.AlertsCustomAttributeListItemViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link RecyclerView.Adapter} that can display a list items for manage alerts
 */
public class AlertsManagerRecyclerViewAdapter extends RecyclerView.Adapter<AlertsCustomAttributeListItemViewHolder> {

    private static final String DASH_CHARACTER = "-";
    private Context mContext;
    private List<Pair<String,String>> mAlertTopicList; // key is custom attribute, and value is the displayable name

    public AlertsManagerRecyclerViewAdapter(Context context) {
        mContext = context;
        mAlertTopicList = new ArrayList<>();
    }

    private void clearAlertTopicList() {
        if (mAlertTopicList != null) {
            mAlertTopicList.clear();
        }
    }

    /**
     * Rejects any key containing a dash: "local-news" is dropped while "localnews" is kept.
     */
    private boolean customAttributeHasValidFormat(String customAttribute) {
        return !customAttribute.contains(DASH_CHARACTER); // custom attribute cannot contain a dash
    }

    @Override
    public int getItemCount() {
        return mAlertTopicList != null ? mAlertTopicList.size() : 0;
    }

    @Override
    public void onBindViewHolder(AlertsCustomAttributeListItemViewHolder holder, int position) {
        // first is the custom attribute key and second is its display name, as built by the
        // fragment.
        holder.onBindViewHolder(mContext, mAlertTopicList.get(position).first, mAlertTopicList.get(position).second);
    }

    @Override
    public AlertsCustomAttributeListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlertsCustomAttributeListItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.alerts_custom_attribute_list_item, parent, false));
    }

    public void setContextToNull() {
        mContext = null;
    }

    /**
     * Replaces rather than appends, because the old rows are cleared first. The argument must not
     * be null, since the loop iterates it directly.
     */
    public void updateAlertTopicList(List<Pair<String, String>> keyValueList) {

        clearAlertTopicList();

        for (Pair<String, String> pair : keyValueList) {
            // Skips null pairs, the "has-androidwear" key and dashed keys; duplicates and the
            // original order are kept.
            if (pair != null && !pair.first.equals("has-androidwear") && customAttributeHasValidFormat(pair.first)) {
                mAlertTopicList.add(pair);
            }
        }
    }

}
