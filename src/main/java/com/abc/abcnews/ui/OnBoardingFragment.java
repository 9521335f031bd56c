/*
 * Builds one onboarding page whose content depends on an integer position. newInstance stores the
 * position in the arguments bundle; onCreateView inflates the layout, binds the views through
 * ButterKnife, reads that position back and fills in the image, title and text for it. Position 0
 * gets a welcome background and logo instead of a page image, while positions 1 to 3 each set
 * their own image and strings. Any other position leaves the layout as inflated.
 */
package com.abc.abcnews.ui;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.views.AbcTextView;

public class OnBoardingFragment extends BaseFragment
{

  private static final String KEY_POSITION = "position";
  private static final int POSITION_PAGE_ONE = 0;
  private static final int POSITION_PAGE_TWO = 1;
  private static final int POSITION_PAGE_THREE = 2;
  private static final int POSITION_PAGE_FOUR = 3;
  /**
   * Page index read from the arguments in onCreateView; only the values 0 to 3 change the content.
   */
  private int mPosition;
  private View mRoot;
  @Bind(R.id.onboarding_fragment)
  RelativeLayout onboardingFragment;
  @Bind(R.id.onboarding_abc_logo_image)
  ImageView welcomePageAbcLogoImage;
  @Bind(R.id.onboarding_image)
  ImageView onboardingImage;
  @Bind(R.id.onboarding_title_text_view)
  AbcTextView onboardingTitle;
  @Bind(R.id.onboarding_text_view)
  AbcTextView onboardingText;


  /**
   * The fragment must be created this way, because onCreateView reads the position from the
   * arguments set here.
   */
  public static OnBoardingFragment newInstance(int position)
  {
    OnBoardingFragment onBoardingFragment = new OnBoardingFragment();
    Bundle args = new Bundle();
    args.putInt(KEY_POSITION, position);
    onBoardingFragment.setArguments(args);
    return onBoardingFragment;
  }

  /**
   * Styling for the welcome page only: it swaps the root layout's background and shows the logo
   * image, which the other pages leave as the layout defines them.
   */
  private void setupWelcomePageImages()
  {
    onboardingFragment.setBackgroundResource(R.drawable.onboarding_welcome_background);
    welcomePageAbcLogoImage.setVisibility(View.VISIBLE);
    welcomePageAbcLogoImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.abc_splash_logo));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    mRoot = inflater.inflate(R.layout.onboarding_fragment, container, false);
    // Binding must happen before the switch, because every branch writes to bound fields.
    ButterKnife.bind(this, mRoot);

    mPosition = getArguments().getInt(KEY_POSITION);

    switch (mPosition)
    {
      case POSITION_PAGE_ONE:
      {
        setupWelcomePageImages();
        onboardingTitle.setText(getResources().getString(R.string.onboarding_welcome_page_title));
        onboardingText.setText(getResources().getString(R.string.onboarding_welcome_page_text));
        break;
      }
      case POSITION_PAGE_TWO:
      {
        onboardingImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.onboarding_image_daypart));
        onboardingTitle.setText(getContext().getResources().getString(R.string.onboarding_page_one_title));
        onboardingText.setText(getContext().getResources().getString(R.string.onboarding_page_one_text));
        break;
      }
      case POSITION_PAGE_THREE:
      {
        onboardingImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.onboarding_image_live));
        onboardingTitle.setText(getContext().getResources().getString(R.string.onboarding_page_two_title));
        onboardingText.setText(getContext().getResources().getString(R.string.onboarding_page_two_text));
        break;
      }
      case POSITION_PAGE_FOUR:
      {
        onboardingImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.onboarding_image_personalize));
        onboardingTitle.setText(getContext().getResources().getString(R.string.onboarding_page_three_title));
        onboardingText.setText(getContext().getResources().getString(R.string.onboarding_page_three_text));
        break;
      }
      // Unknown positions make no changes, and the inflated layout is returned as is.
      default:
    }

    return mRoot;
  }

}
