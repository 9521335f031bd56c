/*
 * Removes fb-root blocks from each String item. The text before each block is kept and the block
 * is dropped up to the first "</div></div>" after it. An unclosed block drops the rest of the
 * text, and non-String items pass through in order.
 */
package com.abc.abcnews.parsers;

import android.content.Context;

import com.abc.abcnews.data.table.Story;

import java.util.ArrayList;

public class FacebookParser
implements ItemParser {
    private Object parseFacebookTag(String tag, Context context) {
        return null;
    }

    /*
     * Drops every fb-root block from the text items.
     */
    @Override
    public ArrayList<Object> parse(ArrayList<Object> items, Context context, Story story) {
        ArrayList<Object> result = new ArrayList<Object>();
        for (Object item : items) {
            if (item instanceof String) {
                String text = (String)item;
                int fbRootStart;
                // Resumes just past the 12-character "</div></div>": a block starting at 20 whose
                // first closer is at 50 resumes at 62. A block with deeper nesting therefore ends
                // at its first pair of closing divs.
                for (int position = 0; position < text.length(); position = text.indexOf("</div></div>", fbRootStart) + "</div></div>".length()) {
                    fbRootStart = text.indexOf("<div id=\"fb-root\">", position);
                    if (fbRootStart < 0) {
                        result.add(text.substring(position));
                        break;
                    }
                    result.add(text.substring(position, fbRootStart));
                    // an unclosed block runs to the end of the text
                    if (text.indexOf("</div></div>", fbRootStart) < 0) {
                        break;
                    }
                }
                continue;
            }
            result.add(item);
        }
        return result;
    }
}
