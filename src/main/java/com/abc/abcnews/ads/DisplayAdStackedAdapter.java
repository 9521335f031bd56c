/*
 * Supplies a stacked-list header that stays a zero-height placeholder until its display ad loads,
 * then becomes an inflated DisplayAdView. The first getView asks the app's ad platform for a
 * DisplayAd and registers this adapter as its listener. On success, the header is cleared and the
 * data set refreshed, so the next getView inflates the ad view and binds the ad to it. The
 * optional AdShownI callback reports either outcome.
 */
package com.abc.abcnews.ads;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.abc.abcnews.R;
import com.abc.abcnews.ui.BaseActivity;
import com.torlator.tools.Log;
import com.torlator.ui.stackedlist.StackableHeaderAdapter;

import java.lang.ref.WeakReference;

public class DisplayAdStackedAdapter extends StackableHeaderAdapter implements
		DisplayAd.DisplayAdListener {
	private static final String TAG = DisplayAdStackedAdapter.class
			.getSimpleName();

	public interface AdShownI {
		public void onAdShown();
		public void onAdNotShown();
	}
	
	/**
	 * UNKNOWN until the ad listener fires, then LOAD_OK or LOAD_FAILED. Only LOAD_OK makes getView
	 * inflate the real ad view.
	 */
	private static final int UNKNOWN = 0;
	private static final int LOAD_OK = 2;
	private static final int LOAD_FAILED = -1;
	private int mAdLoaded = UNKNOWN;

	private WeakReference<BaseActivity> mActivityRef;
	private Object mAdObject;
	private DisplayAdView mAdView;
	private DisplayAd mAd;

	AdShownI mAdShownI;
	
	public boolean log = false;
	
	public DisplayAdStackedAdapter(BaseActivity activity, Object adObject) {
		mActivityRef = new WeakReference<BaseActivity>(activity);
		mAdObject = adObject;
	}

	public DisplayAdStackedAdapter(BaseActivity activity, Object adObject, AdShownI shown) {
		mActivityRef = new WeakReference<BaseActivity>(activity);
		mAdObject = adObject;
		mAdShownI = shown;
	}

	@Override
	public View getView(LayoutInflater inflater, ViewGroup parent) {
		BaseActivity activity = null;
		View view;
		if (mActivityRef != null) {
			activity = mActivityRef.get();
		}

		if (mAdLoaded == LOAD_OK) {
			if(log) Log.v(TAG, "getView - creating new DisplayAdView " + this.toString());
			mAdView = (DisplayAdView) inflater.inflate(
					R.layout.display_ad, parent, false);
			mAdView.setDbgLog(log);
			
			view = mAdView;
		} else {
			view = new View(activity);
			view.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, 0));
		}
		
		// The ad is requested once. If populateDisplayAd returned null, the request is retried on
		// the next getView.
		if (mAd == null) {
			mAd = activity.getApp().getAdPlatform()
					.populateDisplayAd(activity, mAdView, mAdObject);
			if (mAd != null) {
				mAd.setAdListener(this);
			}
		} 
		// Rebinding on each LOAD_OK getView attaches the slot to the newly inflated view.
		if(mAdLoaded == LOAD_OK) {
			mAd.setAdView(mAdView);
		}

		return view;
	}

	public void hideAdView() {
		if(mAdView != null) {
			mAdView.setVisibility(View.INVISIBLE);
		}
	}

	public void showAdView() {
		if(mAdView != null) {
			mAdView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAdDidLoad(DisplayAd ad) {
		mAdLoaded = LOAD_OK;
		// Detaching the listener means each load outcome is handled once.
		mAd.setAdListener(null);
		// Followed by notifyDataSetChanged so the list rebuilds the header, which now takes the
		// LOAD_OK branch.
		this.clearView();
		this.notifyDataSetChanged();

		if(mAdShownI != null) {
			mAdShownI.onAdShown();
		}
	}

	@Override
	public void onAdDidNotLoad(DisplayAd ad) {
		// On failure the zero-height placeholder stays, and no refresh is triggered.
		mAdLoaded = LOAD_FAILED;
		mAd.setAdListener(null);
		
		if(mAdShownI != null) {
			mAdShownI.onAdNotShown();
		}
	}

}
