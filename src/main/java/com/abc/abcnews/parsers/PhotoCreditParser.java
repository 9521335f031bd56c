/*
 * Replaces each <div class="photo-credit">…</div> block inside String items with a white, shadowed
 * BRFontTextView holding the credit text. parse walks each string with lastIndex, emitting text
 * before a block as a String and the block as a view. It stops at the first block that has no
 * closing tag and keeps that block as raw text. Non-String items are copied in order.
 */
package com.abc.abcnews.parsers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.abc.abcnews.data.table.Story;
import com.torlator.ui.brfont.BRFontTextView;

import java.util.ArrayList;

public class PhotoCreditParser implements ItemParser {

    private final String IMG_START_TAG = "<div class=\"photo-credit\">";
    private final String IMG_END_TAG = "</div>";

    /**
     * Expects a slice that starts with the start tag and ends with </div>, which is what parse
     * passes. The text between them is shown verbatim, including any inner markup.
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private Object parsePhotoCreditTag(String photoCreditTag, Context context)
    {
        BRFontTextView brFontTextView = new BRFontTextView(context);
        String photoCredit = photoCreditTag.substring(IMG_START_TAG.length(), photoCreditTag.length() - IMG_END_TAG.length());
        brFontTextView.setText(photoCredit);
        brFontTextView.setShadowLayer(1.5f, -1, 1, Color.BLACK);
        brFontTextView.setTextColor(Color.WHITE);
        brFontTextView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/ProximaNova-Regular.otf"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels: 10 on the right and bottom, none elsewhere.
        params.setMargins(0, 0, 10, 10);
        brFontTextView.setLayoutParams(params);
        return brFontTextView;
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
                    int photoCreditStart = str.indexOf(IMG_START_TAG, lastIndex);
                    if(photoCreditStart < 0)
                    {
                        // No more photo credits found in this extracted string, so just add the rest of the string.
                        finalParsedArticleMarkup.add(str.substring(lastIndex));
                        break;
                    }
                    // Text before a block is emitted only when non-empty, so back-to-back credits
                    // leave no empty strings.
                    if(photoCreditStart > lastIndex)
                    {
                        // Substring up to the point before the start of the photo credit tag.
                        finalParsedArticleMarkup.add(str.substring(lastIndex, photoCreditStart));
                    }
                    // The first </div> after the start closes the credit. When none exists,
                    // indexOf returns -1 and lastIndex becomes 5, which is below photoCreditStart
                    // + 6 for any start, so the check below takes the unclosed branch. A found end
                    // at position e gives e + 6, which passes.
                    lastIndex = str.indexOf(IMG_END_TAG, photoCreditStart) + IMG_END_TAG.length();
                    // Make sure that there is a close tag for the photo credit.
                    if(lastIndex >= photoCreditStart + IMG_END_TAG.length())
                    {
                            Object currentObject = parsePhotoCreditTag(str.substring(photoCreditStart, lastIndex), context);
                            finalParsedArticleMarkup.add(currentObject);
                    }
                    else
                    {
                        finalParsedArticleMarkup.add(str.substring(photoCreditStart));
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
