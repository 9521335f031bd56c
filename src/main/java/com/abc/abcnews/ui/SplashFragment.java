/*
 * Shows a splash screen that fades the logo in on resume and out on request. The host must
 * implement SplashHost. onResume reports entry each time, and after doExitAnimation's fade ends
 * the listener marks the exit as run, hides the progress spinner and reports exit. mAlreadyRun
 * survives recreation through saved state, so a restored splash shows the logo fully and fades
 * neither way again.
 */
package com.abc.abcnews.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.abc.abcnews.R;

@SuppressWarnings("deprecation")
public class SplashFragment extends BaseFragment {
    /**
     * Length of both the fade-in in onResume and the fade-out in doExitAnimation.
     */
    public static final int SPLASH_FADE_DURATION_MS = 800;

    /**
     * Same key that newInstance and onCreateView write and read as a literal string.
     */
    private static final String ARG_IS_REPLACEMENT = "fadeanimate";
    private static final String STATE_ALREADY_RUN = "STATE_ALREADY_RUN";

    private static final String TAG = SplashFragment.class.getCanonicalName();

    private View mAbcLogo;
    private boolean mAlreadyRun;
    /**
     * Runs only when the exit fade ends, so mAlreadyRun stays false while the fade is in progress
     * and a second doExitAnimation call can start another fade.
     */
    private Animator.AnimatorListener mExitAnimationListener = new SimpleAnimatorListener() {
        public void onAnimationEnd(Animator animation) {
            mAlreadyRun = true;
            hideProgressView();
            mCallback.onSplashExitCompleted(SplashFragment.this);
        }
    };
    private SplashHost mCallback;
    /**
     * True keeps the logo at its layout alpha before the fade-in, while false starts it at 0. It
     * stays true when there are no arguments.
     */
    boolean mIsReplacement = true;
    private View mProgressView;
    private View mRoot;

    private void hideProgressView()
    {
        if (mProgressView != null) {
            mProgressView.setVisibility(View.GONE);
        }
    }

    public static Fragment newInstance(boolean fadeAnimate)
    {
        Bundle args = new Bundle();
        args.putBoolean("fadeanimate", fadeAnimate);
        SplashFragment splashFragment = new SplashFragment();
        splashFragment.setArguments(args);
        return splashFragment;
    }

    /**
     * No arguments are set, so mIsReplacement keeps its default of true.
     */
    public static SplashFragment newInstance()
    {
        return new SplashFragment();
    }

    /**
     * Does nothing once the exit has run. With animate, a 1000 ms delay precedes the
     * SPLASH_FADE_DURATION_MS (800 ms) fade, for 1.8 s in total.
     */
    public void doExitAnimation(boolean animate)
    {
        if (!mAlreadyRun) {
            AnimatorSet exitAnimator = new AnimatorSet();
            // Animates alpha from its current value to 0.
            exitAnimator.play(
                    ObjectAnimator.ofFloat(mAbcLogo, "alpha", new float[] {
                        0.0F }));
            if (animate) {
                exitAnimator.setStartDelay(1000L);
            }
            exitAnimator.setDuration(SPLASH_FADE_DURATION_MS);
            exitAnimator.addListener(mExitAnimationListener);
            exitAnimator.start();
            return;
        }
    }

    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // A host that does not implement SplashHost fails here with a ClassCastException.
        mCallback = (SplashHost)activity;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mAlreadyRun = savedInstanceState.getBoolean(STATE_ALREADY_RUN);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (getArguments() != null) {
            mIsReplacement = getArguments().getBoolean("fadeanimate");
        }
        // The root is inflated once per fragment instance and reused if the view is created again.
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.frag_splash, container, false);
        }
        mProgressView = this.mRoot.findViewById(R.id.splash_screen_progress_spinner_view);
        mAbcLogo = mRoot.findViewById(R.id.logo_abc_news);
        // After the exit has run, the logo is forced opaque, overriding mIsReplacement.
        if (mAlreadyRun) {
            mAbcLogo.setAlpha(1.0F);
        } else if (!mIsReplacement) {
            mAbcLogo.setAlpha(0.0F);
        }
        return mRoot;
    }

    public void onResume()
    {
        super.onResume();
        if (!mAlreadyRun) {
            mAbcLogo.animate().alpha(1.0F).setDuration(SPLASH_FADE_DURATION_MS).start();
        }
        // Reported on every resume, including after the exit has run.
        mCallback.onSplashEntryCompleted(this);
    }

    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // A restored instance skips the fade-in and doExitAnimation only if the exit already ran.
        outState.putBoolean(STATE_ALREADY_RUN, mAlreadyRun);
    }

    public static abstract interface SplashHost
    {
        public abstract void onSplashEntryCompleted(SplashFragment splashFragment);

        public abstract void onSplashExitCompleted(SplashFragment splashFragment);
    }
}
