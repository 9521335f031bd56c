/*
 * Builds a slideshow preview card from an e_slideshow div block. parseImgTag feeds the block
 * through ImageParser and then SlideshowCaptionParser. It then stacks the resulting photo, a
 * slideshow icon pinned to the photo's top-right corner, and the caption below it in one
 * RelativeLayout, returned as the list's only element.
 */
package com.abc.abcnews.parsers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.abc.abcnews.R;
import com.abc.abcnews.data.table.Story;

import java.util.ArrayList;

public class SlideshowEmbedWithCaptionParser extends BaseImageParser {

    private static final String IMG_TAG = "div";
    private static final String IMG_START_TAG = "<div class=\"e_slideshow";

    public SlideshowEmbedWithCaptionParser() {
        super(IMG_START_TAG, IMG_TAG);
    }

    @Override
    protected ArrayList<Object> parseImgTag(String imgTag, Context context, Story story) {
        ArrayList<Object> objects = new ArrayList<Object>();
        objects.add(imgTag);
        objects = new ImageParser().parse(objects, context, story);
        objects = new SlideshowCaptionParser().parse(objects,context,story);

        RelativeLayout relativeLayout = new RelativeLayout(context);

        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        relParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relParams.setMargins(0,10,0,10);
        relativeLayout.setLayoutParams(relParams);
        // Depends on the two parsers' combined output holding the image view at index 1 and the
        // caption view at index 3; any other shape throws on the get or the cast.
        View photo = (View) objects.get(1);
        // The id gives the icon and caption rules below a view to anchor their ALIGN_RIGHT,
        // ALIGN_TOP, ALIGN_LEFT and BELOW rules to.
        photo.setId(R.id.photoId);
        View description = (View) objects.get(3);
        relativeLayout.addView(photo);
        relativeLayout.addView(description);


        //photo params
        RelativeLayout.LayoutParams photoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 365);
        // The photo spans the width at 365 pixels tall; center crop fills that box without
        // distorting the image.
        photoParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        photo.setLayoutParams(photoParams);
        if (photo instanceof ImageView) {
            ((ImageView)photo).setAdjustViewBounds(true);
            ((ImageView)photo).setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // adding slideshow icon image
        ImageView slideShowIcon = new ImageView(context);
        slideShowIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_slideshow));
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconParams.addRule(RelativeLayout.ALIGN_RIGHT, photo.getId());
        iconParams.addRule(RelativeLayout.ALIGN_TOP, photo.getId());
        // The 10-pixel margins keep the icon off the photo's top and right edges.
        iconParams.setMargins(0,10,10,0);
        slideShowIcon.setLayoutParams(iconParams);
        relativeLayout.addView(slideShowIcon);

        //slideshow description
        RelativeLayout.LayoutParams descriptionParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        descriptionParams.addRule(RelativeLayout.ALIGN_LEFT, photo.getId());
        descriptionParams.addRule(RelativeLayout.BELOW, photo.getId());
        // Replaces the caption's own params, so it sits under the photo and lines up with its left
        // edge.
        description.setLayoutParams(descriptionParams);

        ArrayList<Object> list = new ArrayList<Object>();
        list.add(relativeLayout);
        return list;
    }

}
