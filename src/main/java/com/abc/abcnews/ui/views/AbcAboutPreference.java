/*
 * Builds the About section of a settings screen as a custom Preference row. The framework calls
 * onCreateView, which inflates the layout, sets a dark or white background, registers this object
 * as click listener on six rows and hides the ad-choices row when no URL is configured. onClick
 * then dispatches on the clicked view's id. Feedback, terms, privacy and ad-choices open a
 * configured URL in WebViewActivity. Share sends an ACTION_SEND with configured subject and body,
 * and rate opens the configured rate URL with ACTION_VIEW. Every URL and text used by onClick
 * comes from WebConfigurationManager's main config data.
 */
package com.abc.abcnews.ui.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.Preference;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

import com.abc.abcnews.R;
import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.ui.WebViewActivity;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.StringUtils;

public class AbcAboutPreference extends Preference implements View.OnClickListener {
    private static final String TAG = AbcAboutPreference.class.getCanonicalName();

    private View mRoot;
    private View mFeedback;
    private View mShare;
    private View mRate;
    private View mTerms;
    private View mPrivacy;
    private View mAdChoices;

    public AbcAboutPreference(Context context) {
        super(context, null);
    }

    public AbcAboutPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Chooses the Amazon or Google market string resource, depending on whether AbcNewsUtil
     * reports an Amazon market for this context.
     */
    private String getMarketUrl() {
        if (AbcNewsUtil.isAmazonMarket(getContext())) {
            return getContext().getString(R.string.market_url_amazon);
        }
        return getContext().getString(R.string.market_url_google);
    }

    /**
     * The Amazon variant formats both market URLs into its body; every other market gets a single
     * URL, taken from getMarketUrl.
     */
    private String getShareTextBody() {
        if (AbcNewsUtil.isAmazonMarket(getContext())) {
            return getContext().getString(R.string.share_body_amazon,
                    getContext().getString(R.string.market_url_amazon), getContext().getString(R.string.market_url_google));
        }
        return getContext().getString(R.string.share_body, getMarketUrl());
    }

    /**
     * The URL reaches WebViewActivity through the intent extra keyed "UrlFromLinkClick".
     */
    private void openUrlInWebView(String url) {
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("UrlFromLinkClick", url);
        getContext().startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.setting_feedback:
                String feedbackUrl = WebConfigurationManager.getInstance().getMainConfigData(getContext()).getFeedbackURL();
                // A null or empty feedback URL makes the click do nothing.
                if (!TextUtils.isEmpty(feedbackUrl)){
                    openUrlInWebView(feedbackUrl);
                }
                break;

            case R.id.setting_share_app:
                String title = WebConfigurationManager.getInstance().getMainConfigData(getContext()).getShareEmailSubject();
                String body = WebConfigurationManager.getInstance().getMainConfigData(getContext()).getShareEmailBody();

                // Stays empty when no main config data is loaded, which yields a link with an
                // empty href and empty text.
                String rateAppUrl = "";
                if(WebConfigurationManager.getInstance().getMainConfigData() != null){
                     rateAppUrl = WebConfigurationManager.getInstance().getMainConfigData().getRateAppURL();
                }
                
                // Every "<URL TBD>" in the body becomes an anchor; the pattern has no regex
                // metacharacters, so it matches literally. With body "Get it: <URL TBD>" and URL
                // u, this yields "Get it: <a href="u">u</a>".
                String newBody = body.replaceAll("<URL TBD>", "<a href=\"" + rateAppUrl + "\">" + rateAppUrl + "</a>");
                
                intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
                // Html.fromHtml turns the HTML body into styled text, so the anchor is carried as
                // a link span rather than as raw tags.
                intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(newBody));
                intent.setType("text/html");
                getContext().startActivity(intent);
                break;

            case R.id.setting_rate_app:
                if(WebConfigurationManager.getInstance().getMainConfigData() != null){
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(WebConfigurationManager.getInstance().getMainConfigData().getRateAppURL()));
                    // NEW_TASK lets the store or browser open in its own task, separate from the
                    // settings screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // The activity starts only when at least one activity resolves the intent,
                    // because startActivity with no handler throws ActivityNotFoundException.
                    List<ResolveInfo> list = this.getContext().getPackageManager().queryIntentActivities(intent, 0);
                    if (list.size() > 0) {

                        getContext().startActivity(intent);
                    }
                }
                break;

            case R.id.setting_terms:
                // Terms is skipped when no config data is loaded or when its URL is empty.
                if(WebConfigurationManager.getInstance().getMainConfigData() != null){
                    String termsUrl = WebConfigurationManager.getInstance().getMainConfigData().getTermsURL();
                    if (!TextUtils.isEmpty(termsUrl)){
                        openUrlInWebView(termsUrl);
                    }
                }
                break;

            case R.id.setting_privacy:
                String privacyUrl = WebConfigurationManager.getInstance().getMainConfigData(getContext()).getPrivacyURL();
                if (!TextUtils.isEmpty(privacyUrl)){
                    openUrlInWebView(privacyUrl);
                }
                break;

            case R.id.setting_adchoice:
                String adChoicesURL = WebConfigurationManager.getInstance().getMainConfigData(getContext()).getAdChoicesURL();
                if (StringUtils.isNonEmpty(adChoicesURL)){
                    openUrlInWebView(adChoicesURL);
                }
                break;
        }
    }

    protected View onCreateView(ViewGroup parent) {
        mRoot = LayoutInflater.from(getContext()).inflate(R.layout.pref_abc_about, parent, false);
        LinearLayout mainRoot = (LinearLayout) mRoot.findViewById(R.id.main_root);

        // The cast requires this preference's context to be an Activity; any other context throws
        // ClassCastException here.
        if (AbcNewsUtil.isDarkThemeEnabled((Activity) getContext())) {
            mainRoot.setBackgroundColor(getContext().getResources().getColor(R.color.dark_theme_background));
        }else {
            mainRoot.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        }

        mFeedback = mRoot.findViewById(R.id.setting_feedback);
        mShare = mRoot.findViewById(R.id.setting_share_app);
        mRate = mRoot.findViewById(R.id.setting_rate_app);
        mTerms = mRoot.findViewById(R.id.setting_terms);
        mPrivacy = mRoot.findViewById(R.id.setting_privacy);
        mAdChoices = mRoot.findViewById(R.id.setting_adchoice);

        // All six rows share this listener, and onClick tells them apart by view id.
        mFeedback.setOnClickListener(this);
        mShare.setOnClickListener(this);
        mRate.setOnClickListener(this);
        mTerms.setOnClickListener(this);
        mPrivacy.setOnClickListener(this);
        mAdChoices.setOnClickListener(this);

        // Hiding the row when the ad-choices URL is empty keeps a row that would do nothing off
        // the screen; onClick also checks the URL before opening it.
        if(TextUtils.isEmpty(WebConfigurationManager.getInstance().getMainConfigData(getContext()).getAdChoicesURL())){
            mAdChoices.setVisibility(View.GONE);
        }

        return mRoot;
    }
}
