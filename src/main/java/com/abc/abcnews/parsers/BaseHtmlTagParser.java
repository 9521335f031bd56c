/*
 * Base for parsers that cut every String item of a story's content list around start/end tag
 * pairs. Each complete span goes to the subclass's parseTag and its result is added as one item;
 * the text between spans is kept as Strings, and non-String items pass through in order. The
 * returned list is new, and one input String can become several entries.
 */
package com.abc.abcnews.parsers;

import android.annotation.SuppressLint;
import android.content.Context;

import com.abc.abcnews.data.table.Story;

import java.util.ArrayList;

public abstract class BaseHtmlTagParser
implements ItemParser {
    /**
     * Set by the subclass constructor, for example "<a" and "</a>".
     */
    protected final String BASE_END_TAG;
    protected final String BASE_START_TAG;

    protected BaseHtmlTagParser(String startTag, String endTag) {
        this.BASE_START_TAG = startTag;
        this.BASE_END_TAG = endTag;
    }

    @Override
    public ArrayList<Object> parse(ArrayList<Object> items, Context context, Story story) {
        ArrayList<Object> result = new ArrayList<Object>();
        for (Object item : items) {
            if (item instanceof String) {
                String text = (String)item;
                int position = 0;
                while (position < text.length()) {
                    int tagStart = text.indexOf(this.BASE_START_TAG, position);
                    if (tagStart < 0) {
                        result.add(text.substring(position));
                        break;
                    }
                    // Adds an empty string when a tag starts exactly at the current position.
                    result.add(text.substring(position, tagStart));
                    int tagEnd = text.indexOf(this.BASE_END_TAG, tagStart);
                    // Computed before the check: with "</a>" (length 4) not found, position
                    // becomes 3, which can still exceed a tagStart of 0, 1 or 2, so tagEnd >= 0 is
                    // also required.
                    position = tagEnd + this.BASE_END_TAG.length();
                    if (tagEnd >= 0 && position > tagStart) {
                        result.add(this.parseTag(text.substring(tagStart, position), context, story));
                        continue;
                    }
                    // no closing tag: skip past the start tag
                    result.add(text.substring(tagStart, tagStart + 1));
                    // Only the '<' is emitted and the search resumes one character later, so the
                    // rest of the unclosed start tag ends up in the next plain-text piece.
                    position = tagStart + 1;
                }
                continue;
            }
            result.add(item);
        }
        return result;
    }

    /**
     * The result is added as a single list item, so a subclass may return a String or another
     * object.
     */
    @SuppressLint(value={"SetJavaScriptEnabled"})
    protected abstract Object parseTag(String tag, Context context, Story story);
}
