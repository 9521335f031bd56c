/*
 * Wraps one FreeWheel ad context and a single slot id. loadAd attaches a view, registers event
 * listeners and submits the request. On request completion, the slot is looked up by its custom id
 * and bound to the view. The view is held weakly, and setAdView may be called before or after the
 * response; displayAd binds only when both view and slot exist. The optional listener learns
 * whether the slot came back.
 */
package com.abc.abcnews.ads;

import com.torlator.tools.Log;

import java.lang.ref.WeakReference;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;

public class DisplayAd {
	protected static final String TAG = DisplayAd.class.getSimpleName();

	public interface DisplayAdListener {
		public void onAdDidLoad(DisplayAd ad);

		public void onAdDidNotLoad(DisplayAd ad);
	}

	private IConstants adConstants;
	private IAdContext adContext;
	/**
	 * Starts as an empty reference, so get() returns null before a view is set.
	 */
	private WeakReference<DisplayAdView> mAdViewRef = new WeakReference<DisplayAdView>(
			null);
	private DisplayAdListener mListener = null;

	private String slotId;

	public DisplayAd(IAdContext context, String slotId) {
		adContext = context;
		adConstants = context.getConstants();
		this.slotId = slotId;
	}

	private void displayAd() {
		ISlot companionSlot = adContext.getSlotByCustomId(slotId);
		
		DisplayAdView adView = mAdViewRef.get();
		if(adView != null && companionSlot != null) {
			adView.setAdSlot(companionSlot);
		}
	}


	/**
	 * Only the slot's existence decides success. A slot with zero ad instances still counts as
	 * loaded and is shown.
	 */
	private void onAdRequestComplete(IEvent e) {
		ISlot companionSlot = adContext.getSlotByCustomId(slotId);
		if (companionSlot != null) {
			Log.v(TAG, "onAdRequestAComplete: loaded");
			if (companionSlot.getAdInstances().size() == 0) {
				Log.w(TAG, "no ads?");
			}
			displayAd();

			if (mListener != null) {
				mListener.onAdDidLoad(this);
			}
		} else {
			Log.v(TAG, "onAdRequestAComplete: no ad");

			if (mListener != null) {
				mListener.onAdDidNotLoad(this);
			}
		}
	}

	public IEventListener requestCompleteListener = new IEventListener() {
		@Override
		public void run(IEvent event) {
			onAdRequestComplete(event);
		}
	};

	/**
	 * Also attached to the ad-loaded, ad-close and slot-ended events, which are only logged.
	 */
	public IEventListener errorCompleteListener = new IEventListener() {
		@Override
		public void run(IEvent event) {
			Log.v(TAG, "error");
		}
	};

	public void loadAd(DisplayAdView adView) {
		// The view is set before submitting, so the completion handler can bind the slot to it.
		setAdView(adView);

		adContext.addEventListener(adConstants.EVENT_REQUEST_COMPLETE(),
				requestCompleteListener);
		adContext.addEventListener(adConstants.EVENT_ERROR(),
				errorCompleteListener);
		adContext.addEventListener(adConstants.EVENT_AD_LOADED(),
				errorCompleteListener);
		adContext.addEventListener(adConstants.EVENT_AD_CLOSE(),
				errorCompleteListener);
		adContext.addEventListener(adConstants.EVENT_SLOT_ENDED(),
				errorCompleteListener);

		adContext.submitRequest(10.0);

	}

	public void setAdListener(DisplayAdListener listener) {
		mListener = listener;
	}

	public void setAdView(DisplayAdView adView) {
		mAdViewRef = new WeakReference<DisplayAdView>(adView);
		if(adView != null) {
			displayAd();
		}
	}

}
