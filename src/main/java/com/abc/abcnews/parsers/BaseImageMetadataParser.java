/*
 * Base for parsers that cut every String item around start/end tag pairs and hand each full span,
 * with only the Context, to the subclass's parseTag. Unlike the other tag bases, it skips empty
 * text between spans, and a start tag with no closing tag keeps all remaining text as one String.
 * Non-String items pass through in order.
 */
package com.abc.abcnews.parsers;

import android.content.Context;

import com.abc.abcnews.data.table.Story;

import java.util.ArrayList;

public abstract class BaseImageMetadataParser
implements ItemParser {
    protected final String BASE_END_TAG;
    protected final String BASE_START_TAG;

    protected BaseImageMetadataParser(String startTag, String endTag) {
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
                    // Adds text only when some exists before the tag, so adjacent tags produce no
                    // empty strings.
                    if (tagStart > position) {
                        result.add(text.substring(position, tagStart));
                    }
                    // If the end tag is missing, indexOf gives -1 and position becomes length-1:
                    // with "</x>" and tagStart 0 that is 3.
                    position = text.indexOf(this.BASE_END_TAG, tagStart) + this.BASE_END_TAG.length();
                    // Accepts a match only when the end tag was found at or after tagStart; in the
                    // example above 3 >= 4 fails, so the rest is kept as text.
                    if (position > tagStart && position >= tagStart + this.BASE_END_TAG.length()) {
                        result.add(this.parseTag(text.substring(tagStart, position), context));
                        continue;
                    }
                    // no closing tag: keep the rest as plain text
                    result.add(text.substring(tagStart));
                    break;
                }
                continue;
            }
            result.add(item);
        }
        return result;
    }

    protected abstract Object parseTag(String tag, Context context);
}
