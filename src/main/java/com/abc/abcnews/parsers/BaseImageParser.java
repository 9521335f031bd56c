/*
 * Base for parsers that find image-related elements by a start string, locate the matching close
 * with a nesting count over the element name, and splice the subclass's list of parsed items in
 * place of each span. Text between spans stays as Strings, and non-String items pass through in
 * order. When no matching close exists, one character is emitted and scanning resumes after it.
 */
package com.abc.abcnews.parsers;

import android.content.Context;

import com.abc.abcnews.data.table.Story;

import java.util.ArrayList;

public abstract class BaseImageParser
implements ItemParser {
    protected final String BASE_IMG_START_TAG;
    protected final String BASE_IMG_TAG;

    protected BaseImageParser(String startTag, String tag) {
        this.BASE_IMG_START_TAG = startTag;
        this.BASE_IMG_TAG = tag;
    }

    /*
     * Walks nested tags of the given name and returns the index just past the
     * closing tag that matches the one at start, or -1 if there is none.
     */
    protected int getMatchingClosingTag(String text, int start, String tag) {
        int depth = 0;
        int position = start;
        // Only occurrences of the name directly after '<' or '/' change the depth; others, such as
        // the name inside attribute text, are skipped.
        while (text.indexOf(tag, position) > 0) {
            int tagIndex = text.indexOf(tag, position);
            if (text.charAt(tagIndex - 1) == '/') {
                --depth;
                if (depth <= 0) {
                    // Assumes '>' directly follows the name. For "<figure>a</figure>", start 0 and
                    // tag "figure": the hit at 1 raises the depth to 1, the hit at 11 lowers it to
                    // 0, and 11+6+1 gives 18, the text length.
                    return tag.length() + tagIndex + 1;
                }
            } else if (text.charAt(tagIndex - 1) == '<') {
                ++depth;
            }
            position = tagIndex + tag.length();
        }
        return -1;
    }

    @Override
    public ArrayList<Object> parse(ArrayList<Object> items, Context context, Story story) {
        ArrayList<Object> result = new ArrayList<Object>();
        for (Object item : items) {
            if (item instanceof String) {
                String text = (String)item;
                int position = 0;
                while (position < text.length()) {
                    int tagStart = text.indexOf(this.BASE_IMG_START_TAG, position);
                    if (tagStart < 0) {
                        result.add(text.substring(position));
                        break;
                    }
                    // Adds an empty string when a tag starts exactly at the current position.
                    result.add(text.substring(position, tagStart));
                    position = this.getMatchingClosingTag(text, tagStart, this.BASE_IMG_TAG);
                    // A -1 from getMatchingClosingTag falls through to emitting only the '<'.
                    if (position > 0 && position > tagStart) {
                        result.addAll(this.parseImgTag(text.substring(tagStart, position), context, story));
                        continue;
                    }
                    result.add(text.substring(tagStart, tagStart + 1));
                    position = tagStart + 1;
                }
                continue;
            }
            result.add(item);
        }
        return result;
    }

    /**
     * Returns a list whose entries are all inserted in place of the span, so one tag can become
     * several items.
     */
    protected abstract ArrayList<Object> parseImgTag(String tag, Context context, Story story);
}
