/*
 * Finds iframe spans that start with src="ABCWebviewEmbed" and replaces each one with a WebView
 * that renders the HTML carried in the tag's value attribute. Other text stays as Strings and
 * non-String items pass through in order. When no value can be extracted, the span stays as its
 * raw string. The electionView field holds the most recently created view, so after several embeds
 * it refers only to the last one.
 */
package com.abc.abcnews.parsers;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.abc.abcnews.R;
import com.abc.abcnews.data.table.Story;
import com.abc.abcnews.util.AbcNewsUtil;

import java.util.ArrayList;

public class ElectionsEmbedParser
implements ItemParser {
    protected WebView electionView;

    private Object parseElectionEmbed(String tag, Context context) {
        this.electionView = new WebView(context);
        // The background follows the theme, so the area behind the loading page matches the
        // surrounding screen.
        int color = AbcNewsUtil.isDarkThemeEnabled(context) ? context.getResources().getColor(R.color.dark_theme_background) : Color.WHITE;
        this.electionView.setBackgroundColor(color);
        // A fixed tag object marks the view so it can be recognised among other views.
        this.electionView.setTag("election_webview_tag");
        this.electionView.setWebChromeClient(new WebChromeClient());
        this.electionView.setWebViewClient(new WebViewClient());
        WebSettings settings = this.electionView.getSettings();
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setDisplayZoomControls(false);
        settings.setPluginState(WebSettings.PluginState.ON);
        // the embedded HTML is carried in the value attribute
        int valueIndex = tag.indexOf("value=\"");
        if (valueIndex >= 0) {
            int contentStart = valueIndex + "value=\"".length();
            // Takes the first '">' in the whole span. For '<iframe src="ABCWebviewEmbed"
            // value="<b>x</b>"></iframe>' this gives "<b>x</b>". HTML that itself contains '">' is
            // cut short, and a '">' right after src falls before contentStart, so the raw tag is
            // returned.
            int contentEnd = tag.indexOf("\">");
            if (contentEnd > 0 && contentEnd > contentStart) {
                String html = tag.substring(contentStart, contentEnd);
                // With a null base URL, relative references in the HTML have no page origin to
                // resolve against.
                this.electionView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                return this.electionView;
            }
        }
        return tag;
    }

    @Override
    public ArrayList<Object> parse(ArrayList<Object> items, Context context, Story story) {
        ArrayList<Object> result = new ArrayList<Object>();
        for (Object item : items) {
            if (item instanceof String) {
                String text = (String)item;
                int embedEnd;
                // Resumes just past the 9-character "</iframe>": an embed closing at 60 resumes at
                // 69.
                for (int position = 0; position < text.length(); position = embedEnd + "</iframe>".length()) {
                    int embedStart = text.indexOf("<iframe src=\"ABCWebviewEmbed\"", position);
                    if (embedStart < 0) {
                        result.add(text.substring(position));
                        break;
                    }
                    // Adds an empty string when an embed starts exactly at the current position.
                    result.add(text.substring(position, embedStart));
                    embedEnd = text.indexOf("</iframe>", embedStart);
                    if (embedEnd < 0) {
                        // unclosed embed: keep the rest as plain text
                        result.add(text.substring(embedStart));
                        break;
                    }
                    if (embedEnd > 0 && embedEnd > embedStart) {
                        result.add(this.parseElectionEmbed(text.substring(embedStart, embedEnd + "</iframe>".length()), context));
                    }
                }
                continue;
            }
            result.add(item);
        }
        return result;
    }
}
