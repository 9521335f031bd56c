/*
 * Wraps a video embed tag in a WebView that plays it. parseIframeTag takes the host-and-path part
 * of the tag's quoted src value. If that text mentions youtube, instagram or vine, it loads a
 * newly built, fixed-size iframe into the WebView and returns the view. In every other case it
 * returns the input tag unchanged, so callers tell the outcomes apart by the type of the returned
 * object. The extracted address stays in a field that the nested client reads on each navigation.
 */
package com.abc.abcnews.parsers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.abc.abcnews.R;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.ExternalWebViewClient;
import com.abc.abcnews.util.OpenExternalBrowserTask;
import com.abc.abcnews.util.VideoEnabledWebChromeClient;

public class YouTubeParser extends BaseIframeParser {

  /**
   * Overwritten by each parseIframeTag call that finds a closing quote after src. The inner client
   * reads it when a URL is checked, not when the view is made, so parsing another tag with the
   * same parser changes what earlier WebViews compare against.
   */
  private String youTubeUrl;

  @Override
  protected Object parseIframeTag(String tag, Context context) {
    WebView youtubeWebView = new WebView(context);
    int backgroundColor = Color.WHITE;
    if (AbcNewsUtil.isDarkThemeEnabled(context)) {
      backgroundColor = context.getResources().getColor(R.color.dark_theme_background);
    }
    youtubeWebView.setBackgroundColor(backgroundColor);
    youtubeWebView.setTag(NewsItemParser.WEBVIEW_PARSER_TAGS.YOUTUBE_TAG);

    VideoEnabledWebChromeClient chromeClient = new VideoEnabledWebChromeClient(context);
    youtubeWebView.setWebChromeClient(chromeClient);
    youtubeWebView.setWebViewClient(new YoutubeExternalWebViewClient(context));
    WebSettings webSettings = youtubeWebView.getSettings();
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    webSettings.setJavaScriptEnabled(true);
    webSettings.setDisplayZoomControls(false);
    webSettings.setPluginState(WebSettings.PluginState.ON);
    // The search runs from the first "src" in the tag to the next quote, which becomes start, and
    // then to the following quote, which becomes end; the URL is taken from between the two.
    int start = tag.indexOf("src");
    if (start > 0) {
      start = tag.indexOf("\"", start);
      if (start > 0) {
        int end = tag.indexOf("\"", start + 1);
        if (end > 0 && start < end) {
          // first slash is in http://
          start = tag.indexOf("/", start);
          // Reset so that a src with no slash leaves an empty string, which fails the host checks
          // below and returns the tag unparsed.
          youTubeUrl = "";
          if (start > 0) {
            // second slash is the one we want
            int secondSlash = tag.indexOf("/", start + 1);
            if (secondSlash > 0) {
              // A second slash at or past the closing quote lies outside the src value, so the
              // whole tag is handed back unparsed.
              if (secondSlash >= end) {
                // some thing we don't expect
                // return flag to skip this tag
                return tag;
              }
              youTubeUrl = tag.substring(secondSlash + 1, end);
            } else {
              // only one slash, assume we are done
              youTubeUrl = tag.substring(start + 1, end);
            }
          }
          // Plain substring tests on the host and path, so a match anywhere in the path also
          // counts.
          if (youTubeUrl.contains("youtube") || youTubeUrl.contains("instagram") || youTubeUrl.contains("vine")) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = context.getResources().getDimensionPixelSize(R.dimen.youtube_embed_width);
            // 16:9 ratio
            int height = (int) Math.floor(width * 0.5625);
            // Only the extracted host and path carry over from the original tag. The scheme is
            // forced to http, and the player query string and frame attributes are fixed here.
            String iframe = "<iframe class=\"youtube-player\" type=\"text/html\" width=\"" + width + "\"" +
                    " height=\"" + height + "\" src=\"http://" + youTubeUrl + "?controls=1&" +
                    "autohide=1&loop=1&fs=0&rel=0\" frameborder=\"0\"></iframe>";
            youtubeWebView.loadData(iframe, "text/html", "UTF-8");
            return youtubeWebView;
          }
        }
      }
    }
    // return the tag as is, the parsing of this is not supported
    return tag;
  }

  /**
   * Never asks to interrupt a request. It builds a plain OpenExternalBrowserTask for external
   * opening and treats only URLs outside the embedded address as ones to override.
   */
  private class YoutubeExternalWebViewClient extends ExternalWebViewClient {

    public YoutubeExternalWebViewClient(Context context) {
      super(context);
    }

    @Override
    public OpenExternalBrowserTask getOpenExternalBrowswerTask(Context context, String url) {
      return new OpenExternalBrowserTask(context, url);
    }

    @Override
    public boolean interuptRequestAndOpenExternalLink(String url) {
      return false;
    }

    @Override
    public boolean overrideUrl(String url) {
      // Returns false for any URL that contains the extracted address, for example the embed URL
      // itself, and true for everything else.
      if (url.contains(youTubeUrl)) {
        return false;
      }
      return true;
    }
  }

}
