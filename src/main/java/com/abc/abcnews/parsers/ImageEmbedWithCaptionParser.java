/*
 * Expands one image-embed div into a single RelativeLayout holding the picture, an optional credit
 * over its bottom-right corner and an optional caption laid over the image. The raw tag goes
 * through ImageParser, ImageCreditParser and ImageCaptionParser in that order, each splitting the
 * remaining strings into text and views. Fixed positions in the final list are then read as image,
 * credit and caption. The caption and its rounded background start invisible, and tapping the
 * image shows or hides them together. Only the finished layout is returned, so any text left
 * around the views by the three passes is discarded.
 */
package com.abc.abcnews.parsers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.abc.abcnews.R;
import com.abc.abcnews.data.table.Story;
import com.abc.abcnews.ui.ScaleImageView;
import com.abc.abcnews.util.AbcNewsUtil;

import java.util.ArrayList;

public class ImageEmbedWithCaptionParser extends BaseImageParser {

	private static final String IMG_START_TAG = "<div class=\"e_image\"";
	private static final String IMG_TAG = "div";
	
	public ImageEmbedWithCaptionParser() {
		super(IMG_START_TAG, IMG_TAG);
	}
	
	@Override
	protected ArrayList<Object> parseImgTag(String tag, Context context, Story story) {
		ArrayList<Object> parsedItems = new ArrayList<Object>();
		parsedItems.add(tag);
		//parse a regular image from the tag and then add caption/credit data and style as required
		parsedItems = new ImageParser().parse(parsedItems, context, story);
		parsedItems = new ImageCreditParser().parse(parsedItems, context, story);
		parsedItems = new ImageCaptionParser().parse(parsedItems, context, story);
		
		
		RelativeLayout relativeLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams mainParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mainParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mainParam.setMargins(0,10 , 0,0);
		relativeLayout.setLayoutParams(mainParam);

		// Position 1 is the view ImageParser produced right after the text that precedes the img
		// tag. The id lets the credit, caption and background rules below anchor to it.
		final View imageView = (View) parsedItems.get(1);
		imageView.setId(R.id.photoId);
		// Positions 2 and 4 are read after the credit and caption passes. When either holds a
		// string rather than a view, that element is treated as absent and is never styled or
		// added.
		Object creditObj = parsedItems.get(2);
		Object captionObj = parsedItems.get(4);

		final View credit;
		final TextView caption;
		if (creditObj instanceof View) {
			credit = (View) creditObj;
		} else {
			credit = null;
		}
		if (captionObj instanceof View) {
			caption = (TextView) captionObj;
		} else {
			caption = null;
		}
		final ScaleImageView captionBackgroundImage = new ScaleImageView(context);
		relativeLayout.addView(imageView);
		// Each tap switches caption and background between VISIBLE and INVISIBLE together,
		// starting from INVISIBLE. When there is no caption, the tap does nothing.
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				if(caption!=null && captionBackgroundImage!=null){
				int visibility = caption.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE;
				caption.setVisibility(visibility);
				captionBackgroundImage.setVisibility(visibility);
			}}
		});

		// setup the params for image
		RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		imgParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

		// setMargins takes pixels, so these are raw 5 px gaps above and below, not dp.
		imgParam.setMargins(0, 5, 0, 5);
		imageView.setLayoutParams(imgParam);
		if (imageView instanceof ImageView) {
			((ImageView) imageView).setAdjustViewBounds(true);
			((ImageView) imageView).setScaleType(ScaleType.CENTER_CROP);
		}

		// setup the layout params for photo credit if it's found
		RelativeLayout.LayoutParams photoCreditParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Anchors the credit's right and bottom edges to the image. The 10 px right and 5 px
		// bottom margins inset it from that corner.
		photoCreditParam.addRule(RelativeLayout.ALIGN_RIGHT,imageView.getId());
		photoCreditParam.addRule(RelativeLayout.ALIGN_BOTTOM,imageView.getId());
		photoCreditParam.setMargins(0, 0, 10, 5);

		// Replaces the LinearLayout params set by the credit parser with the RelativeLayout rules
		// above, and switches the text to white.
		if (credit != null) {
			((TextView) credit).setTextColor(Color.WHITE);
			 Typeface tf = Typeface.createFromAsset(context.getAssets(),
					    "fonts/ProximaNova-Regular.otf");
			 ((TextView) credit).setTypeface(tf);
			credit.setLayoutParams(photoCreditParam);
		}
		
		if(caption!=null){
			// setup the layout params for photo caption if it's found
			RelativeLayout.LayoutParams photoCaptionParam = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Aligning both top and bottom to the image stretches the caption over the image's
			// full height. The margins are 20 dp on three sides and 26 dp at the bottom, converted
			// to pixels.
			photoCaptionParam.addRule(RelativeLayout.ALIGN_BOTTOM,imageView.getId());
			photoCaptionParam.addRule(RelativeLayout.ALIGN_TOP,imageView.getId());
			photoCaptionParam.setMargins(AbcNewsUtil.getPixelsForDPValue(context, 20), AbcNewsUtil.getPixelsForDPValue(context, 20), AbcNewsUtil.getPixelsForDPValue(context, 20), AbcNewsUtil.getPixelsForDPValue(context, 26));
			
			
			// The size is set after the style, so 16 dip wins over any size the style defines.
			caption.setTextAppearance(context, R.style.Text_PhotoCaption);
			caption.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
			 Typeface tf = Typeface.createFromAsset(context.getAssets(),
					    "fonts/ProximaNova-Regular.otf");
			 caption.setTypeface(tf);
			 // Long captions stop at 10 lines ending in an ellipsis. The caption starts INVISIBLE
			 // until the first tap on the image.
			 caption.setEllipsize(TruncateAt.END);
			 caption.setMaxLines(10);
			 caption.setSingleLine(false);
			 caption.setVisibility(View.INVISIBLE);
			 caption.setShadowLayer(2.0f, .0f, .0f, Color.BLACK);
			 caption.setGravity(Gravity.CENTER_VERTICAL);
			caption.setLayoutParams(photoCaptionParam);
		}

		RelativeLayout.LayoutParams captionBackgroundParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Aligning all four edges to the image makes the rounded background cover exactly the
		// image area, beneath the caption.
		captionBackgroundParams.addRule(RelativeLayout.ALIGN_BOTTOM,imageView.getId());
		captionBackgroundParams.addRule(RelativeLayout.ALIGN_LEFT,imageView.getId());
		captionBackgroundParams.addRule(RelativeLayout.ALIGN_RIGHT,imageView.getId());
		captionBackgroundParams.addRule(RelativeLayout.ALIGN_TOP,imageView.getId());
		captionBackgroundImage.setImageResource(R.drawable.rounded_corner_square);
		captionBackgroundImage.setVisibility(View.INVISIBLE);
		captionBackgroundImage.setLayoutParams(captionBackgroundParams);
		// Views are added in drawing order: the image first, then the background, then the caption
		// on top of it, and the credit last. The background is added only when a caption exists.
		if(caption!=null){
		relativeLayout.addView(captionBackgroundImage);
		
		relativeLayout.addView(caption);
		}
		if (credit != null) {
			relativeLayout.addView(credit);
		}
		ArrayList<Object> relativeLayoutObjList = new ArrayList<Object>();
		
		relativeLayoutObjList.add(relativeLayout);
		return relativeLayoutObjList;
	}

}
