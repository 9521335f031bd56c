/*
 * Base for parsers that cut every String item around "<iframe" … "</iframe>" spans and replace
 * each full span with whatever the subclass's parseIframeTag returns. The text between spans stays
 * as Strings, an unclosed iframe keeps the rest of the text as a String, and non-String items pass
 * through in order into a new list.
 */
package com.abc.abcnews.parsers;

import android.annotation.SuppressLint;
import android.content.Context;

import com.abc.abcnews.data.table.Story;

import java.util.ArrayList;

public abstract class BaseIframeParser
implements ItemParser {
    @Override
    public ArrayList<Object> parse(ArrayList<Object> items, Context context, Story story) {
        ArrayList<Object> result = new ArrayList<Object>();
        for (Object item : items) {
            if (item instanceof String) {
                String text = (String)item;
                int iframeEnd;
                // After each span the search resumes just past the 9-character "</iframe>": an
                // iframe at 10 closing at 40 resumes at 49. The update is reached only after
                // iframeEnd has been set, because both not-found cases break.
                for (int position = 0; position < text.length(); position = iframeEnd + "</iframe>".length()) {
                    int iframeStart = text.indexOf("<iframe", position);
                    if (iframeStart < 0) {
                        result.add(text.substring(position));
                        break;
                    }
                    // Adds an empty string when an iframe starts exactly at the current position.
                    result.add(text.substring(position, iframeStart));
                    iframeEnd = text.indexOf("</iframe>", iframeStart);
                    if (iframeEnd < 0) {
                        // unclosed iframe: keep the rest as plain text
                        result.add(text.substring(iframeStart));
                        break;
                    }
                    if (iframeEnd > 0) {
                        result.add(this.parseIframeTag(text.substring(iframeStart, iframeEnd + "</iframe>".length()), context));
                    }
                }
                continue;
            }
            result.add(item);
        }
        return result;
    }

    @SuppressLint(value={"SetJavaScriptEnabled"})
    protected abstract Object parseIframeTag(String tag, Context context);
}
