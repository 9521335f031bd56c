/*
 * Hosts the onboarding flow: a ViewPager filled by OnBoardingPagerAdapter, a skip button, a bottom
 * button and three indicator dots. The activity listens to its own pager, and each page selection,
 * as well as page 0 at the start in onCreate, calls setupPagerButtonsAndPageIndicator to redraw
 * the controls for that page. Page 0 shows a learn-more button that jumps to page 1, pages 1 and 2
 * show the dots, and page 3 shows a get-started button. Skip and get-started both open
 * SectionsPagerActivity and finish this activity.
 */
package com.abc.abcnews.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.adapters.OnBoardingPagerAdapter;
import com.abc.abcnews.views.AbcTextView;

public class OnBoardingPagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener
{
  public static final String TAG = OnBoardingPagerActivity.class.getCanonicalName();
  /**
   * Pager positions as passed to onPageSelected. Four pages share three dots, because pages 0 and
   * 3 hide the dot container.
   */
  private static final int POSITION_PAGE_ONE = 0;
  private static final int POSITION_PAGE_TWO = 1;
  private static final int POSITION_PAGE_THREE = 2;
  private static final int POSITION_PAGE_FOUR = 3;
  @Bind(R.id.onboarding_pager)
  ViewPager onboardingPager;
  @Bind(R.id.onboarding_bottom_button)
  FrameLayout onboardingBottomButton;
  @Bind(R.id.onboarding_bottom_button_text_view)
  AbcTextView onboardingBottomButtonText;
  @Bind(R.id.onboarding_bottom_button_click_state)
  View onboardingBottomButtonClickState;
  @Bind(R.id.onboarding_skip_button)
  AbcTextView onboardingSkipButton;
  @Bind(R.id.onboarding_page_indicator_dots_container)
  LinearLayout onboardingPageIndicatorDotsContainer;
  @Bind(R.id.onboarding_page_one_indicator)
  ImageView onboardingPageOneIndicatorDot;
  @Bind(R.id.onboarding_page_two_indicator)
  ImageView onboardingPageTwoIndicatorDot;
  @Bind(R.id.onboarding_page_three_indicator)
  ImageView onboardingPageThreeIndicatorDot;

  private OnBoardingPagerAdapter mOnBoardingPagerAdapter;


  /**
   * Runs on every page change, so the skip button is made visible again and its listener is
   * replaced each time; page 0 hides it afterwards.
   */
  private void setOnClickListenerForSkipButton()
  {
    onboardingSkipButton.setVisibility(View.VISIBLE);
    onboardingSkipButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        startSectionPagerActivity();
      }
    });
  }

  private void setupGetStartedButton()
  {
    onboardingPageIndicatorDotsContainer.setVisibility(View.GONE);
    onboardingBottomButton.setVisibility(View.VISIBLE);
    onboardingBottomButtonText.setText(getString(R.string.onboarding_get_started));
    onboardingBottomButtonClickState.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        startSectionPagerActivity();
      }
    });
  }

  /**
   * Page 0's button: a click moves the pager to page 1 with animation and redraws the controls for
   * page 1 at once.
   */
  private void setupLearnMoreButtonAndHidePageIndicatorDots()
  {
    onboardingBottomButton.setVisibility(View.VISIBLE);
    onboardingPageIndicatorDotsContainer.setVisibility(View.GONE);
    onboardingBottomButtonText.setText(getResources().getString(R.string.onboarding_learn_more));
    onboardingBottomButtonClickState.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        onboardingPager.setCurrentItem(POSITION_PAGE_TWO, true);
        setupPagerButtonsAndPageIndicator(POSITION_PAGE_TWO);
      }
    });
  }

  /**
   * Order matters here: the skip button is made visible first, so page 0's GONE must come after it
   * to take effect. Pages 1 and 2 hide the bottom button that pages 0 and 3 show, and each enables
   * exactly one dot: dot one on page 1, dot two on page 2.
   */
  private void setupPagerButtonsAndPageIndicator(int position)
  {
    setOnClickListenerForSkipButton();

    switch (position)
    {
      case POSITION_PAGE_ONE:
      {
        onboardingSkipButton.setVisibility(View.GONE);
        setupLearnMoreButtonAndHidePageIndicatorDots();
        break;
      }
      case POSITION_PAGE_TWO:
      {
        onboardingBottomButton.setVisibility(View.GONE);
        onboardingPageIndicatorDotsContainer.setVisibility(View.VISIBLE);
        onboardingPageOneIndicatorDot.setEnabled(true);
        onboardingPageTwoIndicatorDot.setEnabled(false);
        onboardingPageThreeIndicatorDot.setEnabled(false);
        break;
      }
      case POSITION_PAGE_THREE:
      {
        onboardingBottomButton.setVisibility(View.GONE);
        onboardingPageIndicatorDotsContainer.setVisibility(View.VISIBLE);
        onboardingPageOneIndicatorDot.setEnabled(false);
        onboardingPageTwoIndicatorDot.setEnabled(true);
        onboardingPageThreeIndicatorDot.setEnabled(false);
        break;
      }
      case POSITION_PAGE_FOUR:
      {
        setupGetStartedButton();
        break;
      }
      // Positions outside 0 to 3 only get the visible skip button, and the other controls keep
      // their last state.
      default:
    }

  }

  /**
   * finish() takes onboarding off the back stack, so Back from the sections screen does not return
   * here.
   */
  private void startSectionPagerActivity()
  {
    Intent intent = new Intent(this, SectionsPagerActivity.class);
    startActivity(intent);
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_onboarding);
    ButterKnife.bind(this);

    mOnBoardingPagerAdapter = new OnBoardingPagerAdapter(getSupportFragmentManager());
    onboardingPager.setAdapter(mOnBoardingPagerAdapter);
    onboardingPager.setOnPageChangeListener(this);

    // The page-change listener fires only when the page changes, so the first page's controls are
    // set here directly.
    setupPagerButtonsAndPageIndicator(POSITION_PAGE_ONE);
    getSupportActionBar().hide();
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Nulls the bound views; no bound field may be touched after this point.
    ButterKnife.unbind(this);

    if (mOnBoardingPagerAdapter != null)
    {
      mOnBoardingPagerAdapter = null;
    }
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
  {
  }

  @Override
  public void onPageSelected(int position)
  {
    setupPagerButtonsAndPageIndicator(position);
  }

  @Override
  public void onPageScrollStateChanged(int state)
  {

  }
}
