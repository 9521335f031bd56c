package com.torlator.ui.stackedlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A one-row adapter for a stacked list (a header, a banner...). The row's view is built once by
 * {@link #getView(LayoutInflater, ViewGroup)} and kept until {@link #clearView()}.
 */
public abstract class StackableHeaderAdapter extends BaseAdapter {

    private View mView;

    /**
     * Builds the row's view.
     */
    public abstract View getView(LayoutInflater inflater, ViewGroup parent);

    /**
     * Drops the kept view, so the next request builds it again.
     */
    public void clearView() {
        mView = null;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mView == null) {
            mView = getView(LayoutInflater.from(parent.getContext()), parent);
        }
        return mView;
    }
}
