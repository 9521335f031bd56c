/*
 * Serves as the shared base for the app's screens. onCreate picks the light or dark theme before
 * the super call, installs a custom action bar title view, and creates the image manager, the
 * handler and the alert-center receiver. onResume and onPause bracket the foreground period: they
 * start and stop analytics sessions, re-add the breaking-news fragment, and schedule or cancel its
 * periodic refresh on the shared handler. The breaking-news bar is shown and hidden through two
 * container views found in onPostCreate, with a lock flag that keeps it hidden until a show is
 * forced. The cast controller callbacks are empty except for recording the playback state, and
 * subclasses get helpers for fitting titles, error dialogs and listener registration.
 */
package com.abc.abcnews.ui;

import android.animation.LayoutTransition;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.TargetApi;
import android.app.AlertDialog.Builder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ShareActionProvider;
import android.widget.ShareActionProvider.OnShareTargetSelectedListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.abc.abcnews.AbcNewsApplication;
import com.abc.abcnews.R;
import com.abc.abcnews.data.MainConfig;
import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.data.network.OkHttpDownloadResultCallback;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.tracking.BlueKaiTracking;
import com.abc.abcnews.tracking.OmnitureTracking;
import com.abc.abcnews.ui.breakingNewsBar.BreakingNewsFragment;
import com.abc.abcnews.ui.breakingNewsBar.BreakingNewsHideShowCallback;
import com.abc.abcnews.ui.live.LiveVideoActivity;
import com.abc.abcnews.ui.myAlerts.AlertsActivity;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.StringUtils;
import com.abc.abcnews.widget.WidgetUtils;
import com.android.debug.hv.ViewServer;
import com.appboy.Appboy;
import com.appboy.push.AppboyNotificationUtils;
import com.appboy.ui.inappmessage.AppboyInAppMessageManager;
import com.torlator.images.ImageManager;
import com.comscore.analytics.comScore;
import com.facebook.AppEventsLogger;
import com.google.android.libraries.cast.companionlibrary.cast.player.OnVideoCastControllerListener;
import com.google.android.libraries.cast.companionlibrary.cast.player.VideoCastController;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;

/**
 * Base Activity for all Activities
 * 
 * 
 */
public class BaseActivity extends AppCompatActivity implements OnShareTargetSelectedListener,
		OnEditorActionListener, VideoCastController, BreakingNewsHideShowCallback, OkHttpDownloadResultCallback {
	/**
	 * Tag under which the breaking news fragment is added or replaced in its container, so the
	 * fragment manager can find it again.
	 */
	private static final String FRAG_BREAKING_NEWS_BAR = "BreakingNewsBarFragment";
	private static final String KEY_TITLE = "section_key";
	public static final String EXTRA_REF_KEY = "extra_ref";
	private static final String TAG = BaseActivity.class.getSimpleName();
	/**
	 * Cached support action bar. Most methods refresh it from getSupportActionBar() before use,
	 * and it is null when the theme supplies no action bar.
	 */
	protected ActionBar actionBar;
	/**
	 * Read from a boolean resource in onCreate. When true, the window is added to ViewServer on
	 * create, focused on resume and removed on destroy.
	 */
	private boolean viewServerEnabled;
	private ImageManager mImageManager;
	protected MediaRouteButton mMediaRouteButton;
	protected int mMediaRouteButtonId = View.NO_ID;
	/**
	 * Created in onCreate, so getHandler returns null before then. The breaking news refresh
	 * runnable posts itself on this handler.
	 */
	private Handler mHandler;
	/**
	 * Guards registerAlertCenterUpdateReceiver, which is called from both onCreate and onResume.
	 * Once set, later calls do not register the receiver again.
	 */
	private boolean mAlertUpdateRegistered;
	/**
	 * Local broadcast action that, when received, triggers a home screen widget update through the
	 * alert center receiver.
	 */
	public static final String ACTION_ALERT_CENTER_UPDATE = BaseActivity.class.getCanonicalName()
			+ ".action_alert_center_update";
	/**
	 * Created lazily by getAlertCenterUpdateBroadcastReceiver and then reused, so register and
	 * unregister pass the same instance.
	 */
	private BroadcastReceiver mBroadcastReceiver;
	/**
	 * Loader id passed to restartLoader in showBreakingNews and matched again in the loader
	 * callbacks.
	 */
	private final static int LOADER_SECTION_ANALYTICS = 2;
	private boolean mHasTracked = false;
	/**
	 * Bundle key that carries the live bar url from showBreakingNews to the section loader's
	 * query.
	 */
	protected static final String KEY_ARG_BREAKING_URL = "breakingnews_key";
	// The threshold for reloading the SectionActivities
	private static final long THRESHOLD = 14400000; // 4 Hours
	/**
	 * Pixel width of the full section title. setSectionTitle writes it before posting
	 * SectionTitleRunnable, which reads it. While it is 0, the runnable's short-title check cannot
	 * pass.
	 */
	private int mFullTextWidth = 0;
	/**
	 * Theme applied at creation. onResume compares it with the current setting and relaunches the
	 * activity when they differ.
	 */
	private boolean isDarkTheme;

	/**
	 * Callback for showVideoErrorPopup, invoked when the dialog's only button is tapped, if a
	 * listener was given.
	 */
	public interface OnDialogButtonPressed {
		/**
		 * Called when our button is pressed
		 **/
		abstract void onPositiveButtonPressed();
	}

	/**
	 * Listener for onBackPressed callback. Used to handle backPress logic in
	 * Fragment
	 */
	public interface BackPressedListener {
		/**
		 * Called when back button is pressed
		 * 
		 * @return if you handled the back press
		 */
		public boolean handleBack();
	}

	/**
	 * Holds at most one listener; a new registration replaces the previous one.
	 */
	BackPressedListener mBackPressedListener;

	View mAlertCenterMenuView;

	/**
	 * Last state passed to setPlaybackStatus by the cast controller, kept for subclasses to read.
	 */
	protected int mPlaybackState;

	/**
	 * The cast controller callbacks from here on do nothing in this class, apart from
	 * setPlaybackStatus. An activity that does not override them ignores these updates.
	 */
	@Override
	public void closeActivity() {
	}

	/**
	 * Update the playback status.
	 *
	 * @param state
	 *            is the new playback state.
	 */
	@Override
	public void setPlaybackStatus(int state) {
		mPlaybackState = state;
	}

	@Override
	public void updateControllersStatus(boolean enabled) {
	}

	public void setNextPreviousVisibilityPolicy(int policy) {
	}

	public void onQueueItemsUpdated(int queueLength, int position) {
	}

	@Override
	public void adjustControllersForLiveStream(boolean isLive) {
	}

	@Override
	public void updateSeekbar(int position, int duration) {
	}

	public void setOnVideoCastControllerChangedListener(OnVideoCastControllerListener listener) {
	}

	public void setClosedCaptionState(int state) {

	}

	@Override
	public void setImage(Bitmap bitmap) {
	}

	@Override
	public void setStreamType(int streamType) {
	}

	@Override
	public void setSubTitle(String subTitle) {
	}

	@Override
	public void setTitle(String title) {
	}

	@Override
	public void showLoading(boolean visible) {
	}

	@Override
	public void onWebConfigCallResult(boolean success) {
	}

	/**
	 * Callers must run on API 17 or later, since View.generateViewId does not exist below that;
	 * the annotation only marks the requirement.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static int getNewViewId() {
		return View.generateViewId();
	}

	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * Set theme based on the parameter {@code isDarkTheme}
	 *
	 * @param isDarkTheme
	 */
	private void setTheme(boolean isDarkTheme) {
		// Must run before super.onCreate and before any view is inflated, because a theme set
		// later does not restyle views that already exist.
		setTheme(isDarkTheme ? R.style.Theme_ABC_Dark : R.style.Theme_ABC);
	}


	/**
	 * Apply the theme to the actionbar and breaking news bar
	 *
	 */
	protected void applyTheme() {
		// The action bar is re-read on every call. When the theme has none, the only effect is the
		// options menu invalidation at the end.
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			ImageButton upButton = (ImageButton) getActionBarUpIndicator();

			ImageView breakingNewsFadeImageView = null;
			// mBreakingNewsContainer is set in onPostCreate. During the first call from onCreate
			// it is still null and the fader is skipped; the call from onResume reaches it.
			if (mBreakingNewsContainer != null) {
				breakingNewsFadeImageView = ((ImageView) mBreakingNewsContainer.findViewById(R.id.breaking_right_fader));
			}

			// Reads the setting directly rather than isDarkTheme, so the bar matches the current
			// preference even before a relaunch.
			if (AbcNewsUtil.isDarkThemeEnabled(this)) {
				actionBar.setBackgroundDrawable(new ColorDrawable(0xFF202022));
				// Requires the custom view installed in onCreate or setMvpdLogo to contain a view
				// with id title.
				TextView mTitle = ((TextView) actionBar.getCustomView().findViewById(R.id.title));
				mTitle.setTextColor(Color.WHITE); // Set text color to white as default

				if (breakingNewsFadeImageView != null) {
					breakingNewsFadeImageView.setImageResource(R.drawable.ic_breakingrightfade_dark); // Set fade resource to background dark gray
				}

				// The include container is looked up here in case onPostCreate has not cached it
				// yet. Only the dark branch colors it, so the light branch keeps whatever
				// background the layout gives it.
				if (mBreakingNewsIncludeContainer == null) {
					mBreakingNewsIncludeContainer = findViewById(R.id.breaking_news_include_container);
				}

				if (mBreakingNewsIncludeContainer != null) {
					mBreakingNewsIncludeContainer.setBackgroundColor(getResources().getColor(R.color.dark_theme_background));
				}
			} else {
				actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
				TextView mTitle = ((TextView) actionBar.getCustomView().findViewById(R.id.title));
				mTitle.setTextColor(Color.BLACK); // Set text color to black as default

				if (breakingNewsFadeImageView != null) {
					breakingNewsFadeImageView.setImageResource(R.drawable.ic_breakingrightfade); // Set fade resource to background white
				}
			}
		}
		// Makes onPrepareOptionsMenu run again, so setOverFlowIcon recolors the overflow button
		// for the current theme.
		invalidateOptionsMenu();
	}

	/**
	 * Retrieve the up navigation button of the toolbar
	 */
	public View getActionBarUpIndicator() {
		android.support.v7.widget.Toolbar toolbar = getToolbar();
		if (toolbar != null) {
			// cleared is true only when a navigation description exists and is empty; a null
			// description gives false.
			boolean cleared;
			if (toolbar.getNavigationContentDescription() != null
					&& TextUtils.isEmpty(toolbar.getNavigationContentDescription().toString())) {
				cleared = true;
			} else {
				cleared = false;
			}

			// The up button has no id to look it up by. Instead it gets a known content
			// description, the toolbar's views are searched for that text, and the first match is
			// taken as the up button.
			String searchDescription;
			if (!cleared) {
				searchDescription = "Navigation Up";
			} else {
				// In the cleared case the logo description is borrowed as the search text, which
				// relies on the toolbar having one set.
				searchDescription = toolbar.getLogoDescription().toString();
			}
			toolbar.setNavigationContentDescription(searchDescription);

			ArrayList<View> views = new ArrayList<>();
			toolbar.findViewsWithText(views, searchDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
			View home = null;
			if (views.size() > 0) {
				home = views.get(0);
			}

			// When "Navigation Up" was written as a placeholder, the description is reset to null.
			// In the cleared case the borrowed logo description stays on the button.
			if (!cleared) {
				toolbar.setNavigationContentDescription(null);
			}
			return home;
		}

		return null;
	}

	/**
	 * @return the ActionBar ToolBar
	 */
	public android.support.v7.widget.Toolbar getToolbar() {
		// Returns null once the activity is finishing, and also when R.id.action_bar is missing or
		// is not a support Toolbar, so callers must check for null.
		if (!isFinishing()) {
			View action = findViewById(R.id.action_bar);
			if (action instanceof android.support.v7.widget.Toolbar) {
				android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) action;
				if (toolbar != null) {
					return toolbar;
				}
			}
		}
		return null;
	}

	/**
	 * Enable full screen mode. This hides everything in the window including
	 * the status bar and the soft keys
	 *
	 */
	protected void enableFullScreenMode() {
		// The stable-layout and layout flags let content draw behind the hidden status and
		// navigation bars without the layout jumping when they reappear.
		int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

		getWindow().getDecorView().setSystemUiVisibility(flags);
		// Uses the cached actionBar field, so nothing is hidden if that field was never set.
		hideActionBar();
	}

	/**
	 * Hide the action bar
	 *
	 */
	protected void hideActionBar() {
		if (actionBar != null)
		{
			actionBar.hide();
		}
	}

	public void setActionBarTitle(CharSequence title) {
		actionBar = getSupportActionBar();
		((TextView) actionBar.getCustomView().findViewById(R.id.title)).setText(title);
	}

	/**
	 * Like the single-argument version, this requires an action bar whose custom view has a title
	 * TextView.
	 */
	protected void setActionBarTitle(CharSequence title, boolean singleLine) {
		actionBar = getSupportActionBar();
		TextView mTitle = ((TextView) actionBar.getCustomView().findViewById(R.id.title));
		mTitle.setText(title);
		mTitle.setSingleLine(singleLine);
		// End ellipsizing applies whether or not singleLine is set, so overflowing text ends with
		// an ellipsis.
		mTitle.setEllipsize(TruncateAt.END);
	}

	/**
	 * Sets the article title, switching to the short title when the full one
	 * does not fit
	 */
	public void setArticleTitle(final String sectionTitle, final String sectionShortTitle) {
		// The title is kept at alpha 0 while it is measured, so the full title does not flash
		// before a short one replaces it. Width is measured now with the view's paint; the fitting
		// check is posted so it runs after layout, when getWidth and the on-screen position are
		// valid.
		actionBar = getSupportActionBar();
		final TextView title = ((TextView) actionBar.getCustomView().findViewById(R.id.title));
		title.setAlpha(0);
		title.setText(sectionTitle);

		Rect textBounds = new Rect();
		Paint textPaint = title.getPaint();
		// Measures the tight glyph bounds of the full title at the view's current text size.
		textPaint.getTextBounds(sectionTitle, 0, sectionTitle.length(), textBounds);
		final int fullTextWidth = textBounds.width();

		title.post(new Runnable() {
			@Override
			public void run() {
				Point size = new Point();
				getWindowManager().getDefaultDisplay().getSize(size);

				int titleWidth = title.getWidth();
				double titleLimit = AbcNewsUtil.getPixelsForDPValue(getBaseContext(),
						(int) getResources().getDimension(R.dimen.article_title_limit));
				int location[] = new int[2];
				title.getLocationOnScreen(location);
				int titleStartX = location[0];
				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				DisplayMetrics displayMetrics = new DisplayMetrics();

				wm.getDefaultDisplay().getMetrics(displayMetrics);
				int width = displayMetrics.widthPixels;

				//If short text exist
				if (sectionShortTitle != null && !sectionShortTitle.isEmpty() && titleWidth > 0 && fullTextWidth > 0
						&& (titleWidth < fullTextWidth || fullTextWidth + titleStartX > titleLimit
						|| (sectionTitle.length() >= 14 && width <= 1080))) {
					title.setText(sectionShortTitle);
				}

				final ViewConfiguration vc = ViewConfiguration.get(BaseActivity.this); //Gets device configuration to check if physical menu button exist
				// Shrinks the text separately from the title switch. It applies when the title is
				// longer than 11 characters on a device with no hardware menu key, at most 1080
				// pixels wide and at least 432 dpi; the small action bar size is applied in
				// pixels.
				if (!vc.hasPermanentMenuKey() && width <= 1080 && displayMetrics.densityDpi >= 432 && sectionTitle.length() > 11) {
					title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.abc_action_bar_text_size_small));
				}

				// Revealed only after both possible changes, so the user sees the final text and
				// size.
				title.setAlpha(1);
			}
		});
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The theme must be chosen and applied before super.onCreate. isDarkTheme keeps the choice
		// for the comparison in onResume.
		if (AbcNewsUtil.isDarkThemeEnabled(this)) {
			isDarkTheme = true;
		} else {
			isDarkTheme = false;
		}

		setTheme(isDarkTheme);
		super.onCreate(savedInstanceState);
		actionBar = getSupportActionBar();

		if (actionBar != null) {
			// This custom view holds the title, logo and button container that other methods look
			// up by id.
			actionBar.setCustomView(R.layout.generic_action_bar_title_and_button);
			actionBar.setDisplayShowCustomEnabled(true);
			applyTheme();
		}

		/*
		 * Create the ImageManager as soon as possible so on-orientation change
		 * recreation logic can work correctly.
		 */
		mImageManager = new ImageManager(this, getApp().getDecodedBitmapCache());
		mHandler = new Handler();
		viewServerEnabled = getResources().getBoolean(R.bool.enable_view_server);
		if (viewServerEnabled) {
			ViewServer.get(this).addWindow(this);
		}
		// onResume calls this again; the mAlertUpdateRegistered flag turns that second call into a
		// no-op.
		this.registerAlertCenterUpdateReceiver();
		BlueKaiTracking.startBlueKaiTracking(this.getApplicationContext(), getHandler());
	}

	@Override
	public void onStart() {
		super.onStart();
		// The Appboy session is opened in onStart and closed in onStop, so it covers the period
		// the activity is visible.
		Appboy.getInstance(this).openSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Appboy.getInstance(this).closeSession(this);
	}

	@Override
	protected void onDestroy() {
		// The alert receiver is unregistered here rather than in onPause, so alert broadcasts
		// still reach this activity while it is in the background.
		super.onDestroy();
		if (viewServerEnabled) {
			ViewServer.get(this).removeWindow(this);
		}
		// Assumes onCreate completed, since that is where mImageManager is created.
		mImageManager.onDestroy();
		this.unregisterAlertCenterUpdateReceiver();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the search action is consumed. The typed text is cleared from the field and passed
		// to SearchActivity under extraSearchTerm; other actions return false so default handling
		// runs.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			Intent intentSearch = new Intent(this, SearchActivity.class);
			String message = v.getText().toString();
			v.setText("");
			intentSearch.putExtra("extraSearchTerm", message);
			startActivity(intentSearch);
			return true;
		}
		return false;
	}

	@Override
	public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
		// getComponent is null when the intent names no specific target; the package name is used
		// only for a debug log.
		if (intent.getComponent() != null) {
			String shareTarget = intent.getComponent().getPackageName();
			Log.d(TAG, "User chose to share with: " + shareTarget);
		}
		OmnitureTracking.fireSharingInitiated();
		// The share is tracked and the intent started here before reporting it as handled.
		startActivity(intent);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				Intent parentIntent = this.getIntent();
				// Callers opt in with the intent_extra_override_up_button extra. It defaults to
				// false, so Up normally behaves like Back.
				boolean shouldOverrideActionUp = parentIntent.getBooleanExtra(
					"intent_extra_override_up_button",
					false
				);

				// Only a task-root activity that is not SectionsPagerActivity, launched with the
				// extra set, is replaced by a new SectionsPagerActivity. In every other case Up
				// falls through to onBackPressed.
				if (isTaskRoot() && !(this instanceof SectionsPagerActivity) && shouldOverrideActionUp) {
					// Hand crafting "Up" navigation logic to take user to main screen instead of killing the activity altogether.
					Intent intent = new Intent(this, SectionsPagerActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
				} else {
                    onBackPressed();
                }
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Stops tracking and the breaking news refresh and removes the breaking
	 * news bar
	 */
	@Override
	protected void onPause() {
		// The refresh callback is removed only when this activity runs the base fetch, matching
		// the postDelayed call in onResume.
		super.onPause();
		((AbcNewsApplication) getApplication()).onActivityPause();

		OmnitureTracking.stopActivity();
		comScore.onExitForeground();

		if (mShouldRunBaseBreakingNewsFetch) {
			getHandler().removeCallbacks(mBreakingNewsRefreshRunnable);
		}

		// The fragment is removed on every pause; addOrRefreshBreakingNewsFragment creates a new
		// instance on the next resume.
		removeBreakingNewsBar();
		AppboyInAppMessageManager.getInstance().unregisterInAppMessageManager(this);
	}

	private void removeBreakingNewsBar() {
		if (mBreakingNewsFragment != null) {
			getSupportFragmentManager()
					.beginTransaction()
					.remove(mBreakingNewsFragment)
					.commit();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		//Breaking News Views used during Animation
		mBreakingNewsIncludeContainer = findViewById(R.id.breaking_news_include_container);
		mBreakingNewsContainer = findViewById(R.id.breaking_news_include_content_container);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs before each menu display, including after invalidateOptionsMenu in applyTheme.
		setOverFlowIcon();
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Change button color based on theme
	 */
	private void setOverFlowIcon() {
		actionBar = getSupportActionBar();

		// Only the four listed action bar implementations are accepted. Any other class makes this
		// throw IllegalStateException, which propagates out of onPrepareOptionsMenu.
		if (!actionBar.getClass().getName().equals("com.android.internal.app.ActionBarImpl")
				&& !actionBar.getClass().getName().equals("com.android.internal.app.WindowDecorActionBar")
				&& !actionBar.getClass().getName().equals("android.support.v7.internal.app.WindowDecorActionBar")
				&& !actionBar.getClass().getName().equals("android.support.v7.app.WindowDecorActionBar")) {
			throw new IllegalStateException("Actionbar is an instance of " + actionBar.getClass().getName());
		}
		try {
			// Reaches the overflow button by reflection through the private fields mActionView,
			// the superclass field mActionMenuPresenter, and mOverflowButton. If a field is
			// missing, inaccessible or null, the exception is printed and the icon is left
			// unchanged.
			Field mActionViewField = actionBar.getClass().getDeclaredField("mActionView");
			mActionViewField.setAccessible(true);
			Object mActionView = mActionViewField.get(actionBar);
			Field mActionMenuPresenterField = mActionView.getClass().getSuperclass()
			                                             .getDeclaredField("mActionMenuPresenter");
			mActionMenuPresenterField.setAccessible(true);
			Object mActionMenuPresenter = mActionMenuPresenterField.get(mActionView);
			Field mOverflowButtonField = mActionMenuPresenter.getClass().getDeclaredField("mOverflowButton");
			mOverflowButtonField.setAccessible(true);
			ImageButton mOverflowButton = (ImageButton) mOverflowButtonField.get(mActionMenuPresenter);
			if (mOverflowButton != null) {
				mOverflowButton.setBackgroundColor(getResources().getColor(
						AbcNewsUtil.isDarkThemeEnabled(this) ? R.color.dark_theme_background : R.color.white));
				mOverflowButton.setImageDrawable(getResources().getDrawable(
						AbcNewsUtil.isDarkThemeEnabled(this) ? R.drawable.ic_overflow_dark : R.drawable.ic_overflow));

				// A right padding of 10 raw pixels, not dp, so its visual size varies with screen
				// density.
				mOverflowButton.setPadding(0, 0, 10, 0);
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		((AbcNewsApplication) getApplication()).onActivityResume();

		dismissNotificationIfExist();

		// If the theme setting changed while the activity was away, it finishes and starts again
		// with the same intent so onCreate applies the new theme. The rest of this method still
		// runs on the finishing instance.
		if (isDarkTheme != AbcNewsUtil.isDarkThemeEnabled(this)) {
			finish();
			startActivity(getIntent());
		}

		OmnitureTracking.startActivity(this);
		comScore.onEnterForeground();
		if (viewServerEnabled) {
			ViewServer.get(this).setFocusedWindow(this);
		}
		// mLastLaunchTimestamp takes the time stored by the previous resume of any activity using
		// these preferences, or -1 if none was stored. Only then is the current time written, so
		// shouldReset measures the gap since that earlier resume.
		SharedPreferences prefs = getSharedPreferences("abc_news", Context.MODE_PRIVATE);
		mLastLaunchTimestamp = prefs.getLong("lastLaunchedTimestamp", -1);
		Date date = new Date();
		prefs.edit().putLong("lastLaunchedTimestamp", date.getTime()).commit();

		registerAlertCenterUpdateReceiver();
		AppEventsLogger.activateApp(getApplicationContext(), "YOUR_FACEBOOK_APP_ID");

		addOrRefreshBreakingNewsFragment();

		// The first refresh is delayed by the configured refresh rate, which postDelayed treats as
		// milliseconds. Each run of mBreakingNewsRefreshRunnable schedules the next one.
		if (mShouldRunBaseBreakingNewsFetch
				&& (WebConfigurationManager.getInstance().getMainConfig(this) != null)
				&& (WebConfigurationManager.getInstance().getMainConfigData() != null)
				&& WebConfigurationManager.getInstance().getMainConfigData().getBreakingNewsModel() != null) {
			getHandler().postDelayed(mBreakingNewsRefreshRunnable, WebConfigurationManager.getInstance().getMainConfigData().getBreakingNewsModel()
			                                                                              .getRefreshRate());
		}

		// Refresh the web config data on resume
		WebConfigurationManager.getInstance().fetchMainConfig(this);
		// Runs again here because the breaking news views now exist and the theme setting may have
		// changed.
		applyTheme();
		if (BlueKaiTracking.getBlueKaiInstance() != null) {
			BlueKaiTracking.resumeBlueKai();
		}

		AppboyInAppMessageManager.getInstance().registerInAppMessageManager(this);
		Appboy.getInstance(this).requestInAppMessageRefresh();
	}

	private BreakingNewsFragment mBreakingNewsFragment;
	private View mBreakingNewsContainer;
	private View mBreakingNewsIncludeContainer;
	/**
	 * While true, showBreakingNews ignores calls unless forced. hideBreakingNews sets it, and a
	 * forced show clears it.
	 */
	private boolean mBreakingNewsLock;
	/**
	 * Protected so subclasses can turn off both the scheduling in onResume and the cancellation in
	 * onPause.
	 */
	protected boolean mShouldRunBaseBreakingNewsFetch = true;

	/**
	 * Time of the previous resume, read in onResume, or -1 when none was stored; shouldReset
	 * compares against it.
	 */
	protected long mLastLaunchTimestamp;
	protected Runnable mBreakingNewsRefreshRunnable = new Runnable() {

		@Override
		public void run() {
			Log.d(TAG, "Breaking News: Refresh Loader");
			// Runs on the activity's handler. It refreshes the fragment only while the fragment is
			// attached, then reposts itself at the current refresh rate. The loop ends when the
			// config has no breaking news model or when onPause removes the callback.
			try {
				if ((mBreakingNewsFragment != null) && mBreakingNewsFragment.isAdded()) {
					mBreakingNewsFragment.refreshData();
				}
				if (getBaseContext() != null && WebConfigurationManager.getInstance().getMainConfigData(getBaseContext()) != null
					&& WebConfigurationManager.getInstance().getMainConfigData(getBaseContext()).
					getBreakingNewsModel() != null) {
					getHandler().postDelayed(mBreakingNewsRefreshRunnable, WebConfigurationManager.getInstance().getMainConfigData(getBaseContext())
						.getBreakingNewsModel().getRefreshRate());
				}
			} catch (IllegalStateException e) {
				Log.e(TAG, "Can't refresh breaking news: Activity has been destroyed");
			}
		}
	};

	protected void setMvpdLogo(@Nullable String urlString, @NonNull String authenticatedName) {
		// With a logo url, a fresh copy of the title-and-button layout is inflated with its button
		// container visible, and it replaces the action bar's custom view. The later title update
		// then writes into that new view.
		if (!StringUtils.isEmptyOrNull(urlString)) {
			Uri uri = Uri.parse(urlString);

			RelativeLayout customViewLayout = (RelativeLayout) getLayoutInflater().inflate(
					R.layout.generic_action_bar_title_and_button, null);
			// bind the buttons to the views of the toolbar
			RelativeLayout buttonContainer = (RelativeLayout) customViewLayout.findViewById(R.id.button_container);

			ImageView icon = (ImageView) buttonContainer.findViewById(R.id.button_icon);
			icon.setAdjustViewBounds(true);
			icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The icon fills the bar height and is 300 pixels wide with 40-pixel vertical padding;
			// FIT_CENTER keeps the logo's aspect ratio inside that box.
			icon.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			icon.getLayoutParams().width = 300;
			icon.setPadding(0, 40, 0, 40);
			// Picasso loads the image asynchronously into the icon, with no fade and no
			// placeholder.
			Picasso.with(this).load(uri).noFade().noPlaceholder().into(icon);

			buttonContainer.setVisibility(View.VISIBLE);

			// Passes the actionBar field, so it relies on onCreate having set it.
			setAndResizeCustomViewInActionBar(actionBar, customViewLayout);
		}
		if (!StringUtils.isEmptyOrNull(authenticatedName)) {
			this.setActionBarTitle(authenticatedName, true);
		}
	}

	public void setAndResizeCustomViewInActionBar(ActionBar actionBar, View customViewLayout) {
		// setCustomView gives the view action bar layout params; these are widened to MATCH_PARENT
		// so the custom view spans the bar.
		actionBar.setCustomView(customViewLayout);
		android.view.ViewGroup.LayoutParams layoutParams = customViewLayout.getLayoutParams();
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		customViewLayout.setLayoutParams(layoutParams);
	}

	private void addOrRefreshBreakingNewsFragment() {
		// Skipped when the layout has no breaking news container, so such screens never get the
		// fragment.
		if (mBreakingNewsContainer != null) {
			this.mBreakingNewsFragment = BreakingNewsFragment.newInstance();

			FragmentTransaction fragmentTrans = getSupportFragmentManager().beginTransaction();

			if (!this.mBreakingNewsFragment.isAdded()) {
				fragmentTrans.add(R.id.breaking_news_fragment_container, this.mBreakingNewsFragment, FRAG_BREAKING_NEWS_BAR);
			} else {
				fragmentTrans.replace(R.id.breaking_news_fragment_container, this.mBreakingNewsFragment, FRAG_BREAKING_NEWS_BAR);

			}
			fragmentTrans.commit();

			// Registers this activity for the fragment's show and hide callbacks, which arrive at
			// showBreakingNewsBar and hideBreakingNewsBar below.
			this.mBreakingNewsFragment.registerBreakingNewsHideShowListener(this);
		}
	}

	private void dismissNotificationIfExist() {
		// Check if there was a notification to remove from the notification
		// list.
		Bundle extras = getIntent().getExtras();

		// The notification id comes from the launching intent's extras. The extra is not removed,
		// so each later resume calls cancelNotification again with the same id.
		if ((extras != null) && extras.containsKey("notificationIdExtrasKey")) {
			AppboyNotificationUtils.cancelNotification(this, extras.getInt("notificationIdExtrasKey"));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveActiveSessionTimestamp();
	}

	/**
	 * Snapshots the current time and activity to determine if the app should
	 * start fresh
	 */
	private void saveActiveSessionTimestamp() {
		SharedPreferences prefs = this.getSharedPreferences("abc_news", Context.MODE_PRIVATE);
		// Stored as epoch milliseconds and the simple class name joined by a comma, in the form
		// <millis>,NewsItemActivity.
		String activeState = new Date().getTime() + "," + this.getClass().getSimpleName();
		prefs.edit().putString("prefLastActiveSession", activeState).commit();
	}

	/**
	 * @return if the activity has expired its 4 hour window and should reset
	 *         the app
	 */
	public boolean shouldReset() {
		// True only when the web config is loaded, a previous resume time exists, and at least
		// THRESHOLD milliseconds have passed since it. Example: a previous resume five hours
		// earlier gives 18,000,000 ms, which is not below 14,400,000, so the result is true; three
		// hours gives 10,800,000, so false.
		MainConfig mainConfig = WebConfigurationManager.getInstance().getMainConfig(this);
		this.getSharedPreferences("abc_news", Context.MODE_PRIVATE);
		Date date = new Date();
		long currentTime = date.getTime();
		long lastLaunchTime = mLastLaunchTimestamp;

		if (mainConfig == null || mLastLaunchTimestamp == -1
				|| currentTime - lastLaunchTime < THRESHOLD) {
			return false;
		}

		return true;
	}

	/**
	 * Hides the breaking news bar and sets its lock
	 *
	 * @param keepLayoutTransition
	 *            when false, layout transitions of the root are reset around
	 *            the hide
	 * @param lock
	 *            lock/unlock the breaking news bar
	 */
	public void hideBreakingNews(boolean keepLayoutTransition, boolean lock) {
		// Does nothing until a fragment exists, so the lock can only be set once the bar has a
		// fragment.
		if ((this.mBreakingNewsFragment != null)) {
			// When keepLayoutTransition is false, the root's layout transition is removed before the
			// bar is hidden and a new LayoutTransition is installed afterwards. This keeps the
			// collapse from being animated.
			if (!keepLayoutTransition && findViewById(R.id.main_root) != null) {
				// Setting the layout transition to expand/collapse was causing
				// a crash from a microscopic collapse
				((ViewGroup) findViewById(R.id.main_root)).setLayoutTransition(null);
			}

			// Hides both the outer include and the inner content container, the two views that
			// showBreakingNews makes visible.
			if (this.mBreakingNewsIncludeContainer != null) {
				this.mBreakingNewsIncludeContainer.setVisibility(View.GONE);
			}
			if (this.mBreakingNewsContainer != null) {
				this.mBreakingNewsContainer.setVisibility(View.GONE);
			}

			if (!keepLayoutTransition && findViewById(R.id.main_root) != null) {
				// Reenable animations for pull-n-refresh
				((ViewGroup) findViewById(R.id.main_root)).setLayoutTransition(new LayoutTransition());
			}

			this.mBreakingNewsLock = lock;
		}
	}

	@Override
	public void showBreakingNewsBar() {
		// Fragment callback that makes a non-forced show, so a locked bar stays hidden.
		showBreakingNews(false);
	}

	@Override
	public void hideBreakingNewsBar() {
		// Fragment callback that keeps layout transitions and releases the lock, so a later show
		// from the fragment can display the bar.
		hideBreakingNews(true, false);
	}

	public boolean isBreakingNewsVisible() {
		// Visibility is judged only by the inner content container; the result is false before
		// onPostCreate finds it.
		return mBreakingNewsContainer != null && mBreakingNewsContainer.getVisibility() == View.VISIBLE;
	}

	/**
	 * Calculates the points size in the given screen
	 *
	 */
	public float pixelsToSp(Float px) {
		// Example: 42 px at a scaled density of 3.0 gives 14 sp. scaledDensity includes the user's
		// font scale, so the result changes with that setting.
		float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
		return px / scaledDensity;
	}

	protected int convertDpToPixel(float dp) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Converts at densityDpi / DisplayMetrics.DENSITY_DEFAULT and truncates the result.
		// Example: 48 dp at 480 dpi gives 144 px.
		float px = dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
		return (int) px;
	}

	/**
	 * Displays Breaking News bar
	 *
	 * @param forceNews
	 *            display breaking news
	 */
	public void showBreakingNews(boolean forceNews) {
		// A locked bar is shown only when forced, and a forced show also clears the lock.
		if (!mBreakingNewsLock || forceNews) {
			mBreakingNewsLock = false;

			// Requires the fragment to have items. mBreakingNewsIncludeContainer must already be
			// set, which onPostCreate does.
			if ((this.mBreakingNewsFragment != null) && this.mBreakingNewsFragment.hasItems()) {
				mBreakingNewsIncludeContainer.setVisibility(View.VISIBLE);
				this.mBreakingNewsContainer.setVisibility(View.VISIBLE);

				// The content container's height grows from 0 to breaking_news_bar_height over 500
				// ms, by rewriting its layout params on each animation frame.
				ValueAnimator valueAnimator = ValueAnimator.ofInt(0,
						getResources().getDimensionPixelSize(R.dimen.breaking_news_bar_height)); // target height of bar
				valueAnimator.addUpdateListener(new AnimatorUpdateListener() {
					public void onAnimationUpdate(ValueAnimator animation) {
						Integer value = (Integer) animation.getAnimatedValue();
						android.view.ViewGroup.LayoutParams layoutParams = BaseActivity.this.mBreakingNewsContainer.getLayoutParams();
						layoutParams.height = value.intValue();
						BaseActivity.this.mBreakingNewsContainer.setLayoutParams(layoutParams);
					}
				});
				valueAnimator.setDuration(500); // animation duration
				valueAnimator.start();

				// Defaults to an empty string when the config has no breaking news model, and the
				// loader then queries with that empty url.
				String breakingUrl = "";
				if (WebConfigurationManager.getInstance().getMainConfigData() != null && WebConfigurationManager.getInstance().getMainConfigData().getBreakingNewsModel() != null) {
					breakingUrl = WebConfigurationManager.getInstance().getMainConfigData().getBreakingNewsModel().getLiveBarUrl();
				}

				Bundle args = new Bundle();
				args.putString(BaseActivity.KEY_ARG_BREAKING_URL, breakingUrl);
				// restartLoader drops any earlier load with this id, so each show starts a fresh
				// query.
				getSupportLoaderManager().restartLoader(
						LOADER_SECTION_ANALYTICS, args, mBreakingNewsAnalyticsCallbacks);
			}
		}
	}

	protected void showErrorPopup() {
		// Default: If non specified then show generic message
		showErrorPopup(getString(R.string.system_not_responding));
	}

	public void showErrorPopup(String message) {
		// Shows an associated error message if possible
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		// The dialog cannot be cancelled, so the only way out is its button, which finishes this
		// activity.
		dialog.setMessage(message)
				.setPositiveButton(R.string.br_video_error_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				})
				.setCancelable(false);

		AlertDialog d = dialog.show();
		// The message view is looked up only after show, when the dialog's views exist, and it is
		// centered if found.
		TextView messageText = (TextView) d.findViewById(android.R.id.message);
		if (messageText != null) {
			messageText.setGravity(Gravity.CENTER);
		}
	}

	public void showVideoErrorPopup(int frameworkError, int implementationError, final OnDialogButtonPressed listener) {
		// Shows an associated error message if possible
		String message = null;
		Resources res = getResources();
		// MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK selects the streaming message, and every
		// other value gets the generic one.
		if (frameworkError == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
			message = res.getString(R.string.br_video_error_streaming);
		} else {
			message = res.getString(R.string.br_video_error_unknown);
		}

		// The dialog cannot be cancelled. Unlike showErrorPopup, its button does not finish the
		// activity; it only calls the listener, if there is one.
		DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (listener != null) {
					listener.onPositiveButtonPressed();
				}
			}
		};

		Builder dialog = new Builder(this);
		dialog.setTitle(R.string.br_video_error_title)
				.setMessage(message)
				.setPositiveButton(R.string.br_video_error_button, positiveButtonListener).setCancelable(false);

		dialog.show();
	}

	/**
	 * Loader to track and update the loader depending on if the section has
	 * analytics or not
	 */
	private LoaderManager.LoaderCallbacks<Cursor> mBreakingNewsAnalyticsCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			switch (id) {
				case LOADER_SECTION_ANALYTICS:
					String sectionUrl = args.getString(KEY_ARG_BREAKING_URL);
					return new CursorLoader(getApplicationContext(), Section.CONTENT_URI,
							null, "url = ?", new String[] { sectionUrl }, null);

				default:
					return null;
			}
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			switch (loader.getId()) {
				case LOADER_SECTION_ANALYTICS:
					// Only the first matching row is read. The flag is set the first time a row
					// has analytics, and later loads leave it true.
					if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
						cursor.moveToFirst();
						Section mSection = Section.readFromCursor(cursor, null);

						if (mSection.getAnalytics() != null && !mHasTracked) {
							mHasTracked = true;

						}
					}
					break;
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}

	};

	public AbcNewsApplication getApp() {
		return ((AbcNewsApplication) getApplication());
	}

	public ImageManager getImageManager() {
		return mImageManager;
	}

	public void setSectionTitle(Section section, String title, String shortTitle) {

		actionBar = getSupportActionBar();
		View customView = actionBar.getCustomView();
		TextView sectionTitle = ((TextView) customView.findViewById(R.id.title));
		ImageView logo = ((ImageView) customView.findViewById(R.id.action_bar_abcnews_logo));
		if (sectionTitle == null || logo == null) {
			return;
		}

		// A non-top-stories section clears the logo and fits the title through
		// SectionTitleRunnable, as setArticleTitle does. Top stories clears the title text and
		// shows the logo instead.
		if (!isTopStoriesSection(section)) {
			// If not topstories
			logo.setImageResource(0);
			sectionTitle.setAlpha(0);
			sectionTitle.setText(title);

			Rect textBounds = new Rect();
			Paint textPaint = sectionTitle.getPaint();
			textPaint.getTextBounds(title, 0, title.length(), textBounds);
			// Stored in a field because the posted runnable reads it. A second call made before
			// the first runnable runs overwrites it.
			mFullTextWidth = textBounds.width();

			sectionTitle.post(new SectionTitleRunnable(sectionTitle, shortTitle));
		} else {
			// IF Homefeed
			sectionTitle.setText(null);
			logo.setImageResource(R.drawable.actionbar_abc_logo);
		}
	}

	protected boolean isInboxNotification() {
		SharedPreferences prefs = getSharedPreferences("abc_news", Context.MODE_PRIVATE);
		// Defaults to true when the preference has never been written.
		return prefs.getBoolean("inbox_notification", true);
	}

	protected boolean isTopStoriesSection(Section section) {
		// The ref is compared without regard to case, and a null section gives false.
		if (section != null && "topstories".equalsIgnoreCase(section.getRef())) {
			return true;
		}
		return false;
	}

	protected boolean isTopOriginalSection(Section section) {
		if (section != null && "showtab".equalsIgnoreCase(section.getRef())) {
			return true;
		}
		return false;
	}

	/**
	 * Get the unique alert center update broadcast receiver
	 *
	 * @return the receiver, created on first use
	 */
	private BroadcastReceiver getAlertCenterUpdateBroadcastReceiver() {
		// Creates the receiver once and returns the same instance afterwards, so unregistering
		// finds the one that was registered.
		if (mBroadcastReceiver != null) return mBroadcastReceiver;

		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent incomingIntent) {
				// Skipped while the activity is finishing, so a closing screen does not trigger a
				// widget update.
				if (context != null && !BaseActivity.this.isFinishing()) {
					invokeAlertCenterIconUpdate();
				}
			}
		};

		return mBroadcastReceiver;
	}

	private boolean isContentScreen(String name) {
		return (name.equals(NewsItemActivity.class.getSimpleName()) ||
				       name.equals(NewsItemPagerActivity.class.getSimpleName()) ||
				       name.equals(LiveVideoActivity.class.getSimpleName()) ||
				       name.equals(AlertsActivity.class.getSimpleName()) ||
				       name.equals(SlideshowViewingActivity.class.getSimpleName()));
	}

	private boolean isIndexPage(String name) {
		return (name.equals(SectionsPagerActivity.class.getSimpleName()) || name.equals(SectionsPagerActivity.class.getSimpleName()));
	}

	/**
	 * Register receiver to signal a widget update
	 */
	protected void registerAlertCenterUpdateReceiver() {
		if (!mAlertUpdateRegistered) {
			mAlertUpdateRegistered = true;

			IntentFilter filter = new IntentFilter(ACTION_ALERT_CENTER_UPDATE);
			// An intent with no categories still matches, because only the categories an intent
			// carries must appear in the filter.
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			BroadcastReceiver receiver = getAlertCenterUpdateBroadcastReceiver();
			if (receiver != null) {
				LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(getAlertCenterUpdateBroadcastReceiver(), filter);
			}
		}
	}

	protected void unregisterAlertCenterUpdateReceiver() {
		if (mAlertUpdateRegistered) {
			try {
				// Any exception from unregistering is swallowed, so this call never fails
				// onDestroy.
				LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(getAlertCenterUpdateBroadcastReceiver());
			} catch (Exception ex) {
			}
		}
	}

	public void invokeAlertCenterIconUpdate() {
		// Delegates to WidgetUtils, with this activity as the context.
		WidgetUtils.invokeAppWidgetUpdate(this);
	}

	/**
	 * Register to receive back press events
	 *
	 * @param listener
	 */
	public void registerBackPressedListener(BackPressedListener listener) {
		mBackPressedListener = listener;
	}

	/**
	 * Unregister from back press events
	 */
	public void unregisterBackPressedListener() {
		mBackPressedListener = null;
	}

	/**
	 * @return if we can handle back press for a landscape screen
	 */
	public boolean shouldHandleBackPressForLandscapeVideo() {
		// Depends only on the current orientation: landscape gives true, while portrait and
		// undefined give false.
		int currentOrientation = getResources().getConfiguration().orientation;

		if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			return true;
		}

		return false;
	}

	public interface LifecycleListener {
		void onCreate(BaseActivity activity);

		void onDestroy(BaseActivity activity);

		void onStart(BaseActivity activity);

		void onStop(BaseActivity activity);

		void onPause(BaseActivity activity);

		void onResume(BaseActivity activity);
	}

	/**
	 * Weak references keep the activity from holding listeners alive. References whose listener
	 * has been collected are pruned in unregisterLifecycleListener.
	 */
	private ArrayList<WeakReference<LifecycleListener>> mLifecycleListeners = new ArrayList<WeakReference<LifecycleListener>>();

	public void registerLifecycleListener(LifecycleListener listener) {
		if (listener != null) {
			boolean found = false;
			// Listeners are compared by identity, so the same object is never added twice; the
			// loop does not stop at the first match.
			for (WeakReference<LifecycleListener> weakRef : mLifecycleListeners) {
				if (weakRef.get() == listener) found = true;
			}

			if (!found) {
				mLifecycleListeners.add(new WeakReference<LifecycleListener>(listener));
			}
		}
	}

	public void unregisterLifecycleListener(LifecycleListener listener) {
		ArrayList<WeakReference<LifecycleListener>> listenersToRemove = new ArrayList<WeakReference<LifecycleListener>>();
		for (WeakReference<LifecycleListener> weakRef : mLifecycleListeners) {
			// Also removes references whose listener was collected. Removal happens after the loop
			// so the list is not changed while it is being iterated.
			if (weakRef.get() == listener || weakRef.get() == null) {
				listenersToRemove.add(weakRef);
			}
		}
		mLifecycleListeners.removeAll(listenersToRemove);
	}

	/**
	 * Section-title version of the runnable in setArticleTitle, posted so it runs after layout,
	 * when title.getWidth is known.
	 */
	private class SectionTitleRunnable implements Runnable {
		TextView title = null;
		String shortTitle = "";

		public SectionTitleRunnable(TextView title, String shortTitle) {
			this.title = title;
			this.shortTitle = shortTitle;
		}

		@Override
		public void run() {
			Point size = new Point();
			getWindowManager().getDefaultDisplay().getSize(size);

			int titleWidth = title.getWidth();
			int location[] = new int[2];
			title.getLocationOnScreen(location);
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics displayMetrics = new DisplayMetrics();

			wm.getDefaultDisplay().getMetrics(displayMetrics);
			int width = displayMetrics.widthPixels;

			//If short text exist and the full text does not fit
			if (shortTitle != null && !shortTitle.isEmpty() && titleWidth > 0 && mFullTextWidth > 0
					&& (titleWidth < mFullTextWidth
					|| (title.getText().length() >= 14 && displayMetrics.densityDpi > 300 && width <= 1080))) {
				title.setText(shortTitle);
			}

			// Revealed after the possible switch, undoing the alpha 0 set by setSectionTitle.
			title.setAlpha(1);
		}
	}
}
