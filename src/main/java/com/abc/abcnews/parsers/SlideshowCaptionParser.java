/*
 * Turns each <div class="e_slideshow_caption">…</div> block within String items into a
 * fixed-height, semi-transparent TextView and keeps the surrounding text as String items.
 * SlideshowEmbedWithCaptionParser runs it on a single slideshow block after ImageParser. parse
 * scans with lastIndex and stops at an unclosed caption, which it keeps as raw text.
 */
package com.abc.abcnews.parsers;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.abc.abcnews.data.table.Story;

import java.util.ArrayList;

public class SlideshowCaptionParser implements ItemParser {

    private final String IMG_START_TAG = "<div class=\"e_slideshow_caption\">";
    private final String IMG_END_TAG = "</div>";

    /**
     * The caption is the text between the start tag and the final </div>, shown verbatim.
     * setHeight is called last, so the view ends up 400 pixels tall. The embed parser later
     * replaces these layout params with its own.
     */
    private Object parseCaptionTag(String captionTag, Context context)
    {
        TextView textView = new TextView(context);
        String caption = captionTag.substring(IMG_START_TAG.length(), captionTag.length() - IMG_END_TAG.length());
        textView.setText(caption);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 5);
        textView.setAlpha(0.80f);
        textView.setMaxLines(4);
        textView.setLines(5);
        textView.setHeight(400);

        textView.setLayoutParams(params);
        return textView;
    }


    @Override
    public ArrayList<Object> parse(ArrayList<Object> objects, Context context, Story story) {
        ArrayList<Object> finalParsedArticleMarkup = new ArrayList<Object>();
        for(Object obj : objects)
        {
            if(obj instanceof String)
            {
                String str = (String) obj;
                int lastIndex = 0;
                while(lastIndex < str.length())
                {
                    int captionStart = str.indexOf(IMG_START_TAG, lastIndex);
                    if(captionStart < 0)
                    {
                        // No more captions found in this extracted string, so just add the rest of the string.
                        finalParsedArticleMarkup.add(str.substring(lastIndex));
                        break;
                    }
                    if(captionStart > lastIndex)
                    {
                        // Substring up to the point before the start of the caption tag.
                        finalParsedArticleMarkup.add(str.substring(lastIndex, captionStart));
                    }
                    // With no end tag, indexOf gives -1 and lastIndex becomes 5. That passes
                    // lastIndex > 0 but fails the second test, because the start tag alone is 33
                    // characters. A caption starting at 100 whose </div> sits at 150 gives 156,
                    // which is above 133, so it passes.
                    lastIndex = str.indexOf(IMG_END_TAG, captionStart) + IMG_END_TAG.length();
                    // Make sure that there is a close tag for the caption.
                    if(lastIndex > 0 && lastIndex > captionStart + IMG_START_TAG.length())
                    {
                        Object currentObject = parseCaptionTag(str.substring(captionStart, lastIndex), context);
                        finalParsedArticleMarkup.add(currentObject);
                    }
                    else
                    {
                        finalParsedArticleMarkup.add(str.substring(captionStart));
                        break;
                    }
                }
            }
            else
            {
                finalParsedArticleMarkup.add(obj);
            }
        }
        return finalParsedArticleMarkup;
    }
}
