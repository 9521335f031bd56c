/*
 * Adapts BaseCastFragment to the pager's PageFragment interface. It stores the tag the pager
 * assigns, returns itself as the fragment, and remembers whether it has ever been detached.
 */
package com.abc.abcnews.ui;

import android.support.v4.app.Fragment;

import com.torlator.BRFragmentPagerAdapter.PageFragment;

public class BasePageFragment extends BaseCastFragment implements PageFragment {

	private boolean mWasDetached;
	String pageTag;


	public String getPageTag() {
		return pageTag;
	}

	@Override
	public void setPageTag(String tag) {
		pageTag = tag;
	}

	@Override
	public Fragment asFragment() {
		return this;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Nothing resets this flag, so it stays true even after the fragment is attached again.
		mWasDetached = true;
	}

	@Override
	public boolean wasDettached() {
		return mWasDetached;
	}

	/**
	 * The selection, unselection and refresh hooks do nothing here.
	 */
	@Override
	public void onPageSelected() {
		// do nothing
	}

	@Override
	public void onPageUnselected() {
		// do nothing
	}

	@Override
	public void refresh() {
		// do nothing
	}



}
