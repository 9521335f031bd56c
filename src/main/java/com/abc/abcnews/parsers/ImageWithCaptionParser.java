/*
 * Expands a listItemImage div into the text before the image, followed by a RelativeLayout with
 * the picture and a photo credit over its bottom-right corner. ImageParser splits the tag first,
 * then PhotoCreditParser runs on that result. The code then expects position 1 to be the image
 * view and position 2 the credit view.
 */
package com.abc.abcnews.parsers;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.abc.abcnews.R;
import com.abc.abcnews.data.table.Story;
import com.abc.abcnews.ui.ScaleImageView;

import java.util.ArrayList;

public class ImageWithCaptionParser extends BaseImageParser {

	private static final String IMG_START_TAG = "<div class=\"listItemImage\">";
	private static final String IMG_TAG = "div";
	
	public ImageWithCaptionParser() {
		super(IMG_START_TAG, IMG_TAG);
	}
	
	@Override
	protected ArrayList<Object> parseImgTag(String tag, Context context, Story story) {
		ImageParser imageParser = new ImageParser();
		ArrayList<Object> parsedItems = new ArrayList<Object>();
		parsedItems.add(tag);
		parsedItems = imageParser.parse(parsedItems, context, story);
		
		PhotoCreditParser photoCreditParser = new PhotoCreditParser();
		parsedItems = photoCreditParser.parse(parsedItems, context, story);
		
		
		RelativeLayout relativeLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams mainParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mainParam.setMargins(0,10 , 0,10);
		relativeLayout.setLayoutParams(mainParam);

		final View imageView = (View) parsedItems.get(1);
		imageView.setId(R.id.photoId);
		// Position 2 must be a view; a string there raises ClassCastException.
		final View credit = (View) parsedItems.get(2);
		relativeLayout.addView(imageView);
		relativeLayout.addView(credit);

		// setup the params for image
		RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// MATCH_PARENT width with no margins lets the image span the layout, which itself has 10
		// px above and below.
		imageView.setLayoutParams(imgParam);

		// setup the layout params for photo credit
		RelativeLayout.LayoutParams photoCreditParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Anchors the credit's right and bottom edges to the image's, inset by 10 px on each side.
		photoCreditParam.addRule(RelativeLayout.ALIGN_RIGHT,imageView.getId());
		photoCreditParam.addRule(RelativeLayout.ALIGN_BOTTOM,imageView.getId());
		photoCreditParam.setMargins(0, 0, 10, 10);

		credit.setLayoutParams(photoCreditParam);
		
		ArrayList<Object> relativeLayoutObjList = new ArrayList<Object>();
		// Position 0, the markup before the img tag, is returned ahead of the layout. Items past
		// position 2 are not returned.
		relativeLayoutObjList.add(parsedItems.get(0));
		relativeLayoutObjList.add(relativeLayout);
		return relativeLayoutObjList;
	}

}
