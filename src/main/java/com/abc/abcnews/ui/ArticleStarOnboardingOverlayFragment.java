/*
 * Shows a full-screen onboarding overlay that explains starring articles. The fragment reports
 * back to its host activity through TutorialEventI. The host must implement it, because onAttach
 * casts the activity. Pressing the close button calls onTutorialClosePressed. The end of any enter
 * or exit animation calls onTutorialAnimationFinished. The view is themed dark or light and bolds
 * a fixed phrase in its text.
 */
package com.abc.abcnews.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.abc.abcnews.R;
import com.abc.abcnews.util.AbcNewsUtil;

public class ArticleStarOnboardingOverlayFragment extends BaseFragment implements
		OnClickListener {

	private static final String TAG = ArticleStarOnboardingOverlayFragment.class
			.getCanonicalName();

	View mRoot;
	View mButton;
	TextView mText;
	TutorialEventI mTutorialEventI;

	static public interface TutorialEventI {
		public void onTutorialClosePressed();

		public void onTutorialAnimationFinished();
	}

	private void applyTheme() {
		View parent = mRoot.findViewById(R.id.tutorial_root);
		View transBg = mRoot.findViewById(R.id.tutorial_transparent);

		boolean isDark = AbcNewsUtil.isDarkThemeEnabled(getActivity());
		mText.setTextColor(isDark ? Color.WHITE : getResources().getColor(R.color.dark_grey));
		Resources res = getResources();
		// Dark theme pairs a black background with a black translucent layer and white text. Light
		// theme uses white and dark grey.
		transBg.setBackgroundDrawable(isDark ? res.getDrawable(R.drawable.black_transparent) : res.getDrawable(R.drawable.white_transparent));
		parent.setBackgroundColor(isDark ? Color.BLACK : Color.WHITE);
	}

	public static ArticleStarOnboardingOverlayFragment newInstance() {
		return new ArticleStarOnboardingOverlayFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// An activity that does not implement TutorialEventI makes this cast throw
		// ClassCastException.
		mTutorialEventI = (TutorialEventI) activity;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.article_star_onboarding_overlay_button) {
			mTutorialEventI.onTutorialClosePressed();
		}
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter,
			int nextAnimation) {
		// The animation comes from the transition resource the fragment manager passes in. The
		// listener is attached to both enter and exit, so the host gets the finished callback for
		// each.
		Animation a = AnimationUtils.loadAnimation(getActivity(),
				nextAnimation);
		a.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mTutorialEventI.onTutorialAnimationFinished();
			}
		});
		return a;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.frag_article_star_onboarding_overlay,
				null);
		// The root also routes clicks here so taps on the overlay are taken by it. Only the
		// button's id closes the tutorial; a tap elsewhere does nothing.
		mRoot.setOnClickListener(this);
		mButton = mRoot.findViewById(R.id.article_star_onboarding_overlay_button);
		mButton.setOnClickListener(this);
		mText = (TextView) mRoot
				.findViewById(R.id.article_star_onboarding_overlay_text);
		applyTheme();

		// Amazon market builds use a different first string.
		String text1 = AbcNewsUtil.isAmazonMarket(getActivity()) ? getResources()
				.getString(R.string.tutorial_overlay_text1_kindle) 
				: getResources().getString(R.string.tutorial_overlay_text1);
		mText.setText(text1, BufferType.SPANNABLE);

		// find the ABC News Inbox text and bold it.
		int boldPrefixIndex = text1.indexOf("ABC News Inbox");
		// The phrase may be missing from a localized string, so bolding is skipped then. The span
		// length 14 is the character count of "ABC News Inbox".
		if (boldPrefixIndex >= 0) {
			Spannable s = (Spannable) mText.getText();
			s.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
					boldPrefixIndex, boldPrefixIndex + 14,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return mRoot;
	}
}
