/*
 * Rewrites each "<a ... </a>" span that BaseHtmlTagParser extracts: links into the same story are
 * reduced to their inner text, and hrefs starting with '/' get a scheme or host inserted. A span
 * with no "href" or no quoted value after it is returned unchanged.
 */
package com.abc.abcnews.parsers;

import android.content.Context;

import com.abc.abcnews.data.table.Story;

public class AnchorLinkParser
extends BaseHtmlTagParser {
    private static final String LINK_END_TAG = "</a>";
    private static final String LINK_START_TAG = "<a";

    public AnchorLinkParser() {
        super("<a", "</a>");
    }

    @Override
    protected Object parseTag(String tag, Context context, Story story) {
        // Uses the first "href" in the span and the first pair of double quotes after it as the
        // link value.
        int hrefIndex = tag.indexOf("href");
        if (hrefIndex < 0) {
            return tag;
        }
        int quoteIndex = tag.indexOf("\"", hrefIndex);
        int endQuoteIndex = quoteIndex < 0 ? -1 : tag.indexOf("\"", quoteIndex + 1);
        if (endQuoteIndex < 0) {
            return tag;
        }
        // Example: for '<a href="/news/a">x</a>', quoteIndex is 8 and href is "/news/a".
        String href = tag.substring(quoteIndex + 1, endQuoteIndex);
        String result = tag;
        // anchors into the same story are reduced to their text
        if (href.contains(story.newsItemLink + "#")) {
            // Keeps the text between the first '>' and "</a>", so '<a href="L#top">Top</a>'
            // becomes "Top".
            result = tag.substring(tag.indexOf(">") + 1, tag.indexOf("</a>"));
        }
        // relative and protocol-relative links are made absolute
        if (href.startsWith("/")) {
            result = href.length() >= 2 && href.charAt(1) == '/' ? result.substring(0, quoteIndex + 1) + "http:" + result.substring(quoteIndex + 1) : result.substring(0, quoteIndex + 1) + "http://portal.example" + result.substring(quoteIndex + 1);
        }
        return result;
    }
}
