/*
 * Binds nine views of the onboarding activity layout to OnBoardingPagerActivity's fields: the
 * pager, the bottom button with its text and click area, the skip button, and the indicator
 * container with three dots. bind resolves each id in the source through findRequiredView, so a
 * missing id stops binding with an error that names the field. It then casts the view to the
 * field's declared type. unbind nulls all nine fields.
 */
package com.abc.abcnews.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.abc.abcnews.R;

public class OnBoardingPagerActivity$$ViewBinder<T extends com.abc.abcnews.ui.OnBoardingPagerActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.onboarding_pager, "field 'onboardingPager'");
    target.onboardingPager = finder.castView(view, R.id.onboarding_pager, "field 'onboardingPager'");
    view = finder.findRequiredView(source, R.id.onboarding_bottom_button, "field 'onboardingBottomButton'");
    target.onboardingBottomButton = finder.castView(view, R.id.onboarding_bottom_button, "field 'onboardingBottomButton'");
    view = finder.findRequiredView(source, R.id.onboarding_bottom_button_text_view, "field 'onboardingBottomButtonText'");
    target.onboardingBottomButtonText = finder.castView(view, R.id.onboarding_bottom_button_text_view, "field 'onboardingBottomButtonText'");
    // The click-state field is declared as a plain View, so it is stored without a cast. The
    // activity attaches the bottom button's click listener to this view rather than to the button
    // frame.
    view = finder.findRequiredView(source, R.id.onboarding_bottom_button_click_state, "field 'onboardingBottomButtonClickState'");
    target.onboardingBottomButtonClickState = view;
    view = finder.findRequiredView(source, R.id.onboarding_skip_button, "field 'onboardingSkipButton'");
    target.onboardingSkipButton = finder.castView(view, R.id.onboarding_skip_button, "field 'onboardingSkipButton'");
    view = finder.findRequiredView(source, R.id.onboarding_page_indicator_dots_container, "field 'onboardingPageIndicatorDotsContainer'");
    target.onboardingPageIndicatorDotsContainer = finder.castView(view, R.id.onboarding_page_indicator_dots_container, "field 'onboardingPageIndicatorDotsContainer'");
    view = finder.findRequiredView(source, R.id.onboarding_page_one_indicator, "field 'onboardingPageOneIndicatorDot'");
    target.onboardingPageOneIndicatorDot = finder.castView(view, R.id.onboarding_page_one_indicator, "field 'onboardingPageOneIndicatorDot'");
    view = finder.findRequiredView(source, R.id.onboarding_page_two_indicator, "field 'onboardingPageTwoIndicatorDot'");
    target.onboardingPageTwoIndicatorDot = finder.castView(view, R.id.onboarding_page_two_indicator, "field 'onboardingPageTwoIndicatorDot'");
    view = finder.findRequiredView(source, R.id.onboarding_page_three_indicator, "field 'onboardingPageThreeIndicatorDot'");
    target.onboardingPageThreeIndicatorDot = finder.castView(view, R.id.onboarding_page_three_indicator, "field 'onboardingPageThreeIndicatorDot'");
  }

  @Override
  public void unbind(T target) {
    // Sets every bound field back to null; the activity reaches this from onDestroy through
    // ButterKnife.unbind, and none of these fields can be used afterwards.
    target.onboardingPager = null;
    target.onboardingBottomButton = null;
    target.onboardingBottomButtonText = null;
    target.onboardingBottomButtonClickState = null;
    target.onboardingSkipButton = null;
    target.onboardingPageIndicatorDotsContainer = null;
    target.onboardingPageOneIndicatorDot = null;
    target.onboardingPageTwoIndicatorDot = null;
    target.onboardingPageThreeIndicatorDot = null;
  }
}
