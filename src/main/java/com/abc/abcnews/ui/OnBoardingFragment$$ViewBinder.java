/*
 * Binds the five views of the onboarding page layout to OnBoardingFragment's fields and clears
 * them again. bind looks up each id in the given source with findRequiredView, which stops with an
 * error naming the field when the id is absent, then casts the view to the field's type. unbind
 * nulls the same five fields so the target keeps no views once its layout is gone.
 */
package com.abc.abcnews.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.abc.abcnews.R;

public class OnBoardingFragment$$ViewBinder<T extends com.abc.abcnews.ui.OnBoardingFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.onboarding_fragment, "field 'onboardingFragment'");
    target.onboardingFragment = finder.castView(view, R.id.onboarding_fragment, "field 'onboardingFragment'");
    view = finder.findRequiredView(source, R.id.onboarding_abc_logo_image, "field 'welcomePageAbcLogoImage'");
    target.welcomePageAbcLogoImage = finder.castView(view, R.id.onboarding_abc_logo_image, "field 'welcomePageAbcLogoImage'");
    view = finder.findRequiredView(source, R.id.onboarding_image, "field 'onboardingImage'");
    target.onboardingImage = finder.castView(view, R.id.onboarding_image, "field 'onboardingImage'");
    view = finder.findRequiredView(source, R.id.onboarding_title_text_view, "field 'onboardingTitle'");
    target.onboardingTitle = finder.castView(view, R.id.onboarding_title_text_view, "field 'onboardingTitle'");
    view = finder.findRequiredView(source, R.id.onboarding_text_view, "field 'onboardingText'");
    target.onboardingText = finder.castView(view, R.id.onboarding_text_view, "field 'onboardingText'");
  }

  @Override
  public void unbind(T target) {
    // Clears the fields in the same order they were bound; any field added to bind must also be
    // nulled here.
    target.onboardingFragment = null;
    target.welcomePageAbcLogoImage = null;
    target.onboardingImage = null;
    target.onboardingTitle = null;
    target.onboardingText = null;
  }
}
