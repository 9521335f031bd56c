/*
 * Base class for the app's fragments. onCreate builds a per-fragment ImageManager over the
 * application's shared decoded-bitmap cache, plus a Handler on the creating thread, and onDestroy
 * releases the image manager, so image loading works only between those two calls. getImage defers
 * each request until the target view has a size. displayError sets mDisplayError and
 * hideOrShowError fades mErrorRoot in from that flag. The share methods fill mShareActionProvider
 * with targets from the application's share manager and route a chosen target back through
 * onShareTargetSelected.
 */
package com.abc.abcnews.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

import com.abc.abcnews.AbcNewsApplication;
import com.abc.abcnews.cast.AbcCastManager;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.tracking.OmnitureTracking;
import com.abc.abcnews.ui.BaseActivity.BackPressedListener;
import com.abc.abcnews.ui.video.VideoItem;
import com.abc.abcnews.util.AbcNewsUtil;
import com.torlator.images.ImageManager;
import com.torlator.images.ImageManager.ImageRunnable;
import com.torlator.share.BRShareActionProvider;
import com.torlator.share.BRShareActionProvider.ShareTargetSelectedListener;
import com.torlator.share.BRShareManager;
import com.torlator.share.BRShareSelectionDialog.ShareDialogHost;
import com.torlator.share.BRShareTargetList;
import com.torlator.tools.Log;
import com.torlator.tools.NetworkTools;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

import java.lang.ref.WeakReference;

public class BaseFragment extends Fragment implements ShareTargetSelectedListener, ShareDialogHost {

	private static final String TAG = "BaseFragment";

	protected boolean mDisplayError = false;
	
	protected View mErrorRoot;
	
	private ImageManager mImageManager;

	private Handler mHandler;

	private WeakReference<Activity> mContextRef;

	protected int mDefaultSystemUiVisibilityFlags;

	protected View mRoot;

	protected BRShareActionProvider mShareActionProvider;

	@Override public void onCreate(Bundle savedInstanceState) {
		// The activity is read right away, so the fragment must be attached when onCreate runs;
		// otherwise the getApplication call below throws.
		mContextRef = new WeakReference<Activity>(getActivity());

		AbcNewsApplication app = ((AbcNewsApplication) mContextRef.get().getApplication());
		mImageManager = new ImageManager(mContextRef.get(), app.getDecodedBitmapCache(),
				savedInstanceState);

		mHandler = new Handler();

		super.onCreate(savedInstanceState);
	}

	@Override public void onDestroy() {
		super.onDestroy();

		mImageManager.onDestroy();
	}

	protected int convertDpToPixel(float dp) {
		// DisplayMetrics.DENSITY_DEFAULT (160 dpi) is Android's baseline density, and the result
		// truncates. Example: 10dp at 240 dpi gives 10 * 1.5 = 15 px, and 5.5dp at that density
		// gives 8 px.
		return (int)(dp * (getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
	}
	
	/**
	 * Restores the flags captured from mRoot in onResume; if mRoot was null they stay 0, which
	 * clears every system UI flag.
	 */
	protected void showSystemUI() {
		if (getActivity() != null) {
			((AppCompatActivity)getActivity()).getWindow().getDecorView().setSystemUiVisibility(mDefaultSystemUiVisibilityFlags);
		}
	}
	
	protected void hideSystemUi() {
		// Sticky immersive mode exists only from KitKat (API 19); on older devices this does
		// nothing. The two LAYOUT flags let content draw behind the hidden bars so the layout does
		// not jump when they appear.
		if (getActivity() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			((AppCompatActivity)getActivity()).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

		}
	}
	
	public void getImage(final String remoteUrl, final View view, final ImageRunnable runnable) {
		// A view with either dimension 0 counts as unmeasured, so a 300x0 view also waits for the
		// pre-draw pass.
		if (view.getMeasuredWidth() != 0 && view.getMeasuredHeight() != 0) {
			mImageManager.getImage(remoteUrl, runnable);

		} else {
			// Wait until the view has been measured before loading the image
			ViewTreeObserver vto = view.getViewTreeObserver();
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					// onPreDraw fires before every frame, so the listener removes itself first to
					// request the image exactly once; returning true lets that frame draw.
					view.getViewTreeObserver().removeOnPreDrawListener(this);

					mImageManager.getImage(remoteUrl, runnable);
					return true;
				}

			});
		}
	}
	
	protected BaseFragment getBaseFragment() {
		return this;
	}

	public AbcNewsApplication getApp() {
		Activity context = getActivity();
		// Returns null while detached, so callers must check the result.
		if (context != null) {
			return (AbcNewsApplication) context.getApplication();

		} else {
			Log.w(TAG, "getApp() was called while fragment was not attached to an Activity");
			return null;
		}
	}

	public ImageManager getImageManager() {
		return mImageManager;
	}

	public Handler getHandler() {
		return mHandler;
	}

	protected BaseActivity getAppActivity() {
		return (BaseActivity) getActivity();
	}
	
	protected void checkNetworkAndDisplayError() {
		if (getActivity() != null) {
			// Passes the connectivity state through; displayError turns it into the error flag.
			displayError(NetworkTools.isNetworkConnected(getActivity()));
		}
	}

	protected void displayError(boolean isConnected) {
		Log.e(TAG, "Trouble displaying content");
		// The error shows only when offline. For example, displayError(false) sets the flag to
		// true and the error view fades in, while displayError(true) hides it.
		mDisplayError = !isConnected;

		hideOrShowError();
	}
	
	protected void hideOrShowError() {
		
		// With no error view, the flag stays set until a later call finds one.
		if (mErrorRoot != null) {
			if (!mDisplayError) {
				mErrorRoot.setVisibility(View.GONE);

			} else {
				mErrorRoot.setVisibility(View.VISIBLE);
				// Alpha starts at 0 and animates to 1 after a 300 ms delay, which gives a delayed
				// fade-in.
				mErrorRoot.setAlpha(0);
				mErrorRoot.animate().alpha(1).setStartDelay(300);

				// The flag is consumed once the view is shown, so a later hideOrShowError call
				// without a new displayError hides the view again.
				mDisplayError = false;
			}
		}
	}

	public void registerBackPressedListener(BackPressedListener listener) {
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity)getActivity()).registerBackPressedListener(listener);
		}
	}
	
	public void unregisterBackPressedListener() {
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity)getActivity()).unregisterBackPressedListener();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Captures the current flags as the defaults that showSystemUI restores after immersive
		// mode.
		if (mRoot != null) {
			mDefaultSystemUiVisibilityFlags = mRoot.getSystemUiVisibility();
		}
		// Requires an attached activity. A cast connection that drops during the query makes
		// onResume return through either catch.
		if ((AbcNewsUtil.isChromecastSupported(getActivity())) && (AbcCastManager.getInstance(getActivity().getApplicationContext()).getVideoCastManager().isConnected())) {
			try {
				AbcCastManager.getInstance(getActivity().getApplicationContext()).getVideoCastManager().isRemoteMediaPlaying();
			} catch (TransientNetworkDisconnectionException e) {
				return;
			} catch (NoConnectionException e) {
				return;
			}
		}
	}
	public void updateVideoItemShareIntent(VideoItem videoItem) {
		// Works only while attached and after mShareActionProvider is set. Registering this
		// fragment as the listener sends the user's choice to onShareTargetSelected.
		if ((getActivity() != null) && (mShareActionProvider != null)) {
			BRShareTargetList shareTargets =
					getShareManager().createShareTargetList(getActivity(), videoItem, null);

			mShareActionProvider.setShareTargetList(shareTargets);
			mShareActionProvider.setShareTargetSelectedListener(this);
		}
	}

	public BRShareManager getShareManager() {
		// Requires an attached activity, because getActivity() is dereferenced without a check.
		return ((AbcNewsApplication)getActivity().getApplication()).mShareManager;
	}

	@Override
	public void onShareTargetSelected(final BRShareTargetList targetList, final int position) {
		Log.d(TAG, "onShareTargetSelected " + targetList.getTarget(position));
		// Starts the share intent for the chosen position first, then records the share-initiated
		// tracking event.
		getShareManager().startSelectedShareIntent(getActivity(), targetList, position);
		OmnitureTracking.fireSharingInitiated();
	}
	public void onShareComplete() {
		Log.d(TAG, "share complete");
	}
	
	public Object getObjectToShare() {
		Log.d(TAG, "getOBjectToShare");
		return null;
	}
	
	/**
	 * Same flow as updateVideoItemShareIntent, but builds the targets from a NewsItem.
	 */
	public void updateShareIntent(NewsItem newsItem) {
		if (getActivity() != null && mShareActionProvider != null) {
			BRShareTargetList shareTargets =
					getShareManager().createShareTargetList(getActivity(), newsItem, null);
			mShareActionProvider.setShareTargetList(shareTargets);
			mShareActionProvider.setShareTargetSelectedListener(this);
		}
	}
}
