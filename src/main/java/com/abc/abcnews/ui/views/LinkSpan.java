/*
 * A clickable span that wraps a URLSpan and opens a tapped link inside the app instead of in a
 * browser. It tests the branches in order and the first match wins: live-video links, then
 * relative links with an item id, then base-URL links without an id, then base-URL links with an
 * id, and finally everything else. The Context is held through a WeakReference, so once it has
 * been collected a tap does nothing.
 */
package com.abc.abcnews.ui.views;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.ui.NewsItemActivity;
import com.abc.abcnews.ui.WebViewActivity;
import com.abc.abcnews.ui.live.LiveVideoActivity;
import com.abc.abcnews.util.NewsItemUtil;

import java.lang.ref.WeakReference;

public class LinkSpan extends ClickableSpan
{
    private static final String TOPICS = "topics/";
    private static final String THIS_WEEK = "thisweek";

    WeakReference<Context> mContextRef;
    URLSpan mUrlSpan;

    public LinkSpan(Context context, URLSpan urlSpan)
    {
        mContextRef = new WeakReference<>(context);
        this.mUrlSpan = urlSpan;

    }

    @Override
    public void onClick(View widget)
    {

        Context context = mContextRef.get();

        if(context != null)
        {
            // Stays empty when the main config has not been loaded.
            String baseUrl = "";
            if (WebConfigurationManager.getInstance().getMainConfigData() != null)
                baseUrl = WebConfigurationManager.getInstance().getMainConfigData().getBaseUrl();

            String clickedLink = mUrlSpan.getURL();

            if (NewsItemUtil.isLiveVideoLink(clickedLink))
            {
                // have a live video link
                Intent intent = new Intent(context, LiveVideoActivity.class);
                long breakingItemGuid = NewsItemUtil.getIdFromUrl(clickedLink);
                // getIdFromUrl returns -1 when no id is found, and in that case the extra is left
                // out.
                if (breakingItemGuid != -1)
                    intent.putExtra("extraBreakingItemGuid", breakingItemGuid);
                mContextRef.get().startActivity(intent);
            }
            else if (NewsItemUtil.getIdFromUrl(mUrlSpan.getURL()) != -1 && mUrlSpan.getURL().charAt(0) == '/')
            {
                //have a relative link with an ID and not a full link
                Intent intent = new Intent(context, NewsItemActivity.class);
                intent.putExtra("extraNewsItemGuid", NewsItemUtil.getIdFromUrl(mUrlSpan.getURL()));
                mContextRef.get().startActivity(intent);
            }
            else if (mUrlSpan.getURL().contains(baseUrl) && NewsItemUtil.getIdFromUrl(mUrlSpan.getURL()) == -1 && !mUrlSpan.getURL().contains(baseUrl + TOPICS))
            {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("UrlFromLinkClick", mUrlSpan.getURL());
                mContextRef.get().startActivity(intent);
            }
            else if (!baseUrl.isEmpty() && mUrlSpan.getURL().contains(baseUrl) && !mUrlSpan.getURL().contains(baseUrl + TOPICS) && !mUrlSpan.getURL().contains(baseUrl+ THIS_WEEK))
            {
                Intent intent = new Intent(context, NewsItemActivity.class);
                intent.putExtra("extraNewsItemGuid", NewsItemUtil.getIdFromUrl(mUrlSpan.getURL()));
                mContextRef.get().startActivity(intent);
            }
            else
            {
                //have a full link
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("UrlFromLinkClick", mUrlSpan.getURL());
                mContextRef.get().startActivity(intent);
            }

        }
    }
}
