/*
 * Turns a caption div into a TextView holding the text between the fixed start and end tags, e.g.
 * '<div class="e_image_sub_caption">Rain</div>' gives "Rain".
 */
package com.abc.abcnews.parsers;

import android.content.Context;
import android.widget.TextView;

public class ImageCaptionParser extends BaseImageMetadataParser {

	private static final String IMG_START_TAG = "<div class=\"e_image_sub_caption\">";
	private static final String IMG_END_TAG = "</div>";

	public ImageCaptionParser() {
		super(IMG_START_TAG, IMG_END_TAG);
	}

	@Override
	protected Object parseTag(String tag, Context context) {
		TextView caption = new TextView(context);
		caption.setText(tag.substring(IMG_START_TAG.length(), tag.length() - IMG_END_TAG.length()));
		return caption;
	}

}
