/*
 * Shows a blank page inside a pager. It inflates the empty layout and takes no action when the
 * pager moves to or away from it, so it can stand in any slot that expects a PagerListener
 * fragment.
 */
package com.abc.abcnews.ui.originalsAndShows;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.abc.abcnews.R;
import com.abc.abcnews.ui.BaseFragment;
import com.abc.abcnews.ui.PagerListener;

public class EmptyFragment extends BaseFragment implements PagerListener {

    public static EmptyFragment newInstance() {
        return new EmptyFragment();
    }

    @Override
    public void onPagedAway() {

    }

    @Override
    public void onPagedTo(boolean isComingFromAway) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frag_empty, container, false);
    }

}
