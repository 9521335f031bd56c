/*
 * Provides a caption panel that slides vertically inside a parent whose height must first be given
 * through setParentHeight. Its position is its translationY, which runs from the open top (parent
 * height minus own height) to the closed top (parent height minus handle height), so only the
 * handle shows when closed. Clicks on the handle or the panel toggle between these ends through
 * openDrawer and closeDrawer, which keep isDrawerClosed in step and rotate the handle. The caption
 * child starts as a TextView; setWebView swaps it for a WebView, after which caption text is
 * rendered as HTML.
 */
package com.abc.abcnews.ui.views;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.text.Spanned;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.abc.abcnews.R;
import com.abc.abcnews.util.ExternalWebViewClient;
import com.abc.abcnews.util.OpenExternalBrowserTask;
import com.abc.abcnews.util.VideoEnabledWebChromeClient;

public class CaptionDrawer extends LinearLayout implements OnClickListener {

	private static final String TAG = CaptionDrawer.class.getCanonicalName();

	/**
	 * Quintic ease-out: f(t) = (t-1)^5 + 1, so f(0)=0, f(1)=1 and f(0.5)=0.96875, fast at the
	 * start and slow at the end.
	 */
	private static final Interpolator sMenuInterpolator = new Interpolator() {
		public float getInterpolation(float t) {
			t -= 1.0f;
			return t * t * t * t * t + 1.0f;
		}
	};

	private static final int INVALID_POINTER = -1;
	/**
	 * INVALID_POINTER (-1) means no pointer is being tracked.
	 */
	protected int mActivePointerId = INVALID_POINTER;
	private boolean mLastTouchAllowed;
	private boolean mIsDragging;
	private int mMinimumVelocity;
	private int parentHeight;
	private View mDrawerHandle;
	private View mSlideshowCaption;
	protected VelocityTracker mVelocityTracker;
	private boolean isDrawerClosed;
	private int mFlingDistance;
	protected int mMaximumVelocity;
	private static final int MIN_DISTANCE_FOR_FLING = 25; // dips
	private static final int MAX_SCROLLING_DURATION = 200; // ms

	public CaptionDrawer(Context context) {
		this(context, null);
	}

	public CaptionDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		final float density = context.getResources().getDisplayMetrics().density;
		// Converts the 25 dip fling threshold to pixels, e.g. 50 px at density 2.0.
		mFlingDistance = (int) (MIN_DISTANCE_FOR_FLING * density);
	};

	private boolean allowDragingY(float eventY, float offset) {
		int yOffset = parentHeight;
		getMeasuredHeight();
		return true;
	}

	private boolean allowSlidingFromHereY(MotionEvent ev, float offset) {
		boolean ret = true;
		if (isDrawerClosed) {
		}
		return ret;
	}

	/**
	 * Returns true when the drawer should settle open. Example without a fling: parentHeight 1000,
	 * height 300, handle 50 gives openTop 700 and a marker at 700 + (950-700)/2 = 825, so currentY
	 * 800 opens and 850 closes.
	 */
	private boolean determineNextStateOpened(float currentY, final int velocity, int deltaY) {

		// A fast enough fling decides the next state by its direction alone.
		if (Math.abs(deltaY) > mFlingDistance && Math.abs(velocity) > mMinimumVelocity) {
			// Screen y grows downward, so a negative (upward) velocity opens the drawer.
			return (velocity > 0) ? false : true;
		}

		final int drawerHandleHeightpx = mDrawerHandle.getMeasuredHeight();
		float openTop = parentHeight - getMeasuredHeight();
		float openMarker = openTop + (parentHeight - drawerHandleHeightpx - openTop) / 2.f;
		return (currentY < openMarker) ? true : false;
	}

	/**
	 * Resets drag state; nulling the tracker after recycling makes the null checks elsewhere skip
	 * it.
	 */
	private void endDrag() {
		mIsDragging = false;
		mLastTouchAllowed = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/**
	 * When the tracked pointer lifts, tracking moves to the other of the first two pointers, and
	 * velocity samples are cleared so the old pointer's motion does not feed the next fling.
	 */
	private void onSecondaryPointerUp(MotionEvent ev) {
		final int pointerIndex = MotionEventCompat.getActionIndex(ev);
		final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);

		if (pointerId == mActivePointerId) {
			// This was our active pointer going up. Choose a new
			// active pointer and adjust accordingly.
			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			mActivePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
			if (mVelocityTracker != null) {
				mVelocityTracker.clear();
			}
		}
	}

	/**
	 * Clamps to [openTop, closedTop]; isDrawerClosed changes only when clamped at an end, so
	 * positions in between keep the previous state.
	 */
	private void setNewY(float newPosition) {

		float openTop = parentHeight - getMeasuredHeight();
		float closedTop = parentHeight - mDrawerHandle.getMeasuredHeight();
		if (newPosition < openTop) {
			newPosition = openTop;
			isDrawerClosed = false;
		} else if (newPosition > closedTop) {
			newPosition = closedTop;
			isDrawerClosed = true;
		}

		setTranslationY(newPosition);

	}

	/**
	 * Duration is four times the time, in ms, to cover the remaining distance at the given
	 * velocity taken as pixels per second, capped at 200 ms. Example: 250 px at 5000 px/s is 50
	 * ms, times 4 is 200; at 10000 px/s it is 100 ms. Zero velocity uses the 200 ms cap.
	 */
	private void smoothCloseDrawer(int velocity) {
		setDrawingCacheEnabled(true);

		float openTop = parentHeight - getMeasuredHeight();
		float closedTop = parentHeight - mDrawerHandle.getMeasuredHeight();
		final float currentTop = getTranslationY();

		final float midPoint = (closedTop - openTop) / 2.f;
		int duration;

		velocity = Math.abs(velocity);
		if (velocity > 0) {
			float distance = closedTop - currentTop;
			float time = Math.abs(distance / velocity);
			time = 1000 * time;
			duration = 4 * Math.round(time);
		} else {
			duration = MAX_SCROLLING_DURATION;
		}

		closeDrawer(Math.min(duration, MAX_SCROLLING_DURATION));
	}

	/**
	 * Same duration rule as smoothCloseDrawer, with the distance measured from the current
	 * position up to the open top.
	 */
	private void smoothOpenDrawer(final int velocity) {
		setDrawingCacheEnabled(true);

		float openTop = parentHeight - getMeasuredHeight();
		float closedTop = parentHeight - mDrawerHandle.getMeasuredHeight();
		final float currentTop = getTranslationY();

		final float midPoint = (closedTop - openTop) / 2.f;
		int duration = 0;

		float distance = 0;

		int velocityDistance = velocity;
		velocityDistance = Math.abs(velocityDistance);
		if (velocityDistance > 0) {
			distance = currentTop - openTop;
			float time = Math.abs(distance / velocityDistance);
			time = 1000 * time;
			duration = 4 * Math.round(time);
		} else {
			duration = MAX_SCROLLING_DURATION;
		}

		openDrawer(Math.min(duration, MAX_SCROLLING_DURATION));
	}

	/**
	 * The flag is set before the animation starts, so a click during the animation reverses it
	 * from the current translationY instead of jumping. A duration of 0 or less keeps the
	 * animators' default duration.
	 */
	public void closeDrawer(final int duration) {
		isDrawerClosed = true;
		float fromYDelta = getTranslationY();

		float closedTop = parentHeight - mDrawerHandle.getMeasuredHeight();
		ObjectAnimator positionAnimator = ObjectAnimator.ofFloat(CaptionDrawer.this, "translationY", fromYDelta,
				closedTop);
		// The handle turns from 0 to -180 degrees on close; openDrawer turns it back from -180 to
		// 0.
		ObjectAnimator rotator = ObjectAnimator.ofFloat(mDrawerHandle, "rotation", 0f, -180f);
		AnimatorSet animatorSet = new AnimatorSet();
		if (duration > 0) {
			animatorSet.setDuration(duration);
		}
		animatorSet.play(positionAnimator).with(rotator);

		animatorSet.start();
	}

	/**
	 * Maps f in [0, 1] to sin((f - 0.5) * 0.15 * PI): 0 at f=0.5, about 0.233 at f=1 and about
	 * -0.233 at f=0.
	 */
	float distanceInfluenceForSnapDuration(float f) {
		f -= 0.5f; // center the values about 0.
		f *= 0.3f * Math.PI / 2.0f;
		return (float) Math.sin(f);
	}

	public void fadeIn() {
		// Made visible first so the alpha animation from 0 to 1 can be seen.
		setVisibility(View.VISIBLE);
		ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
		fadeAnimator.start();
	}

	public void fadeInCaption() {

		Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fadein_animation);
		mSlideshowCaption.setAnimation(fadeIn);
		mSlideshowCaption.startAnimation(fadeIn);
	}

	public void fadeOut(final AnimationListener fadeOutListener) {

		ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
		fadeAnimator.addListener(new AnimatorListener() {
			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Alpha is restored to 1 once the view is GONE, so a later setVisibility(VISIBLE)
				// shows it opaque. The listener is called with a null Animation.
				setAlpha(1f);
				setVisibility(View.GONE);
				if (fadeOutListener != null)
					fadeOutListener.onAnimationEnd(null);

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationStart(Animator animation) {

			}

		});
		fadeAnimator.start();
	}

	/**
	 * Fades only the caption view, not the handle or the panel.
	 */
	public void fadeOutCaption(AnimationListener fadeOutListener) {
		Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout_animation);
		if (fadeOutListener != null)
			fadeOut.setAnimationListener(fadeOutListener);
		mSlideshowCaption.startAnimation(fadeOut);

	}

	@Override
	public void onClick(View view) {
		if (isDrawerClosed) {
			// A duration of 0 makes the drawer animate with the animators' default duration.
			openDrawer(0);
		} else {
			closeDrawer(0);
		}

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mDrawerHandle = findViewById(R.id.slideshow_caption_handle);
		mDrawerHandle.setOnClickListener(this);
		setOnClickListener(this);
		// The cast requires the inflated caption to be a TextView; only setWebView later replaces
		// it with another type.
		mSlideshowCaption = (TextView) findViewById(R.id.slideshow_caption);
		// The animation is attached in advance, without being started, so it is ready for the
		// caption's first appearance.
		Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fadein_animation);
		mSlideshowCaption.setAnimation(fadeIn);

	}

	/**
	 * After a size change, the drawer is pinned again to the end that matches its state, using the
	 * new height h so the open panel stays aligned to the parent's bottom. Example: parentHeight
	 * 1000 and h 320 give translationY 680 when open.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		if (isDrawerClosed) {
			setTranslationY(parentHeight - mDrawerHandle.getMeasuredHeight());
		} else {
			setTranslationY(parentHeight - h);
		}

	}

	public void openDrawer(final int duration) {
		isDrawerClosed = false;
		float fromYDelta = getTranslationY();
		float openTop = parentHeight - getMeasuredHeight();
		ObjectAnimator positionAnimator = ObjectAnimator.ofFloat(CaptionDrawer.this, "translationY", fromYDelta,
				openTop);
		ObjectAnimator rotator = ObjectAnimator.ofFloat(mDrawerHandle, "rotation", -180f, 0f);
		AnimatorSet animatorSet = new AnimatorSet();
		if (duration > 0) {
			animatorSet.setDuration(duration);
		}
		animatorSet.play(positionAnimator).with(rotator);

		animatorSet.start();
	}

	public void removeCaption() {
		// The field keeps its reference after removal, so the setCaption methods still write to
		// the detached view.
		removeView(mSlideshowCaption);
	}

	// After setWebView the caption view is a WebView: text then goes to a new web caption, and a
	// movement method does not apply.
	public void setCaption(Spanned text) {
		if (!(mSlideshowCaption instanceof TextView)) {
			setWebView(text.toString(), getContext());
			return;
		}
		((TextView) mSlideshowCaption).setText(text);
		fadeInCaption();

	}

	public void setCaption(String caption) {
		if (!(mSlideshowCaption instanceof TextView)) {
			setWebView(caption, getContext());
			return;
		}
		((TextView) mSlideshowCaption).setText(caption);
		fadeInCaption();
	}

	public void setMovementMethod(MovementMethod movementMethod) {
		if (mSlideshowCaption instanceof TextView) {
			((TextView) mSlideshowCaption).setMovementMethod(movementMethod);
		}
	}

	/**
	 * Every position calculation subtracts from this value, so it must be set before the drawer is
	 * laid out or animated.
	 */
	public void setParentHeight(int parentHeight) {
		this.parentHeight = parentHeight;

	}

	// WEB CAPTION
	public void setWebView(String caption, Context context) {

		WebView webView = new WebView(context);
		webView.setWebViewClient(new ExternalWebViewClient(context) {

			@Override
			public OpenExternalBrowserTask getOpenExternalBrowswerTask(Context context, String url) {
				if (!url.contains("http")) {
					url = "http://" + url;
				}
				return new OpenExternalBrowserTask(context, url);
			}

			@Override
			public boolean overrideUrl(String url) {
				return true;
			}

			@Override
			public boolean interuptRequestAndOpenExternalLink(String url) {
				return false;
			}
		});

		webView.setWebChromeClient(new VideoEnabledWebChromeClient());
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setJavaScriptEnabled(true);
		settings.setDisplayZoomControls(false);
		settings.setPluginState(PluginState.ON);

		webView.setBackgroundColor(0xAAAAAA);
		// The WebView is added as the last child and becomes mSlideshowCaption, so later
		// setCaption calls take the WebView branch.
		removeView(mSlideshowCaption);
		addView(webView);
		mSlideshowCaption = webView;

		String customHtml = "<html>"
				+ "<head> " +
				"    <style type=\"text/css\">a{ color:#05a7cf; }</style>" +

				"</head>" +
				"<body bgcolor=\"#202022\"><div style='color:#e1e1e1;opacity:0.85;text-align:center;font-size:14px;'> " +
				"    " + caption + "</div></body></html>";

		// Loaded with a null base URL, so relative links in the caption have no base to resolve
		// against.
		webView.loadDataWithBaseURL(null, customHtml, "text/html", "UTF-8", null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		webView.setLayoutParams(params);
	}
}
