/*
 * Builds the photo-credit view for a credit div. The text between the start and end tags goes into
 * a BRFontTextView with a black drop shadow, the bundled Proxima Nova face and the
 * Text_PhotoCredit style.
 */
package com.abc.abcnews.parsers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.LinearLayout;

import com.abc.abcnews.R;
import com.torlator.ui.brfont.BRFontTextView;

public class ImageCreditParser extends BaseImageMetadataParser {

	private static final String IMG_START_TAG = "<div class=\"e_image_credit\">";
	private static final String IMG_END_TAG = "</div>";

	public ImageCreditParser() {
		super(IMG_START_TAG, IMG_END_TAG);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	protected Object parseTag(String tag, Context context) {
		
		BRFontTextView caption = new BRFontTextView(context);
		caption.setShadowLayer(1.5f, -1, 1, Color.BLACK);
		caption.setText(tag.substring(IMG_START_TAG.length(), tag.length() - IMG_END_TAG.length()));
		 Typeface tf = Typeface.createFromAsset(context.getAssets(),
				    "fonts/ProximaNova-Regular.otf");
		 caption.setTypeface(tf);
		 // Full width with layout weight 5 only has meaning inside a LinearLayout;
		 // ImageEmbedWithCaptionParser replaces these params with RelativeLayout rules.
		 LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,5f);
		 caption.setLayoutParams(lparam);
		 // Applied after the shadow and typeface, so any attribute this style defines replaces the
		 // value set above.
		 caption.setTextAppearance(context, R.style.Text_PhotoCredit);
		return caption;
	}

}
