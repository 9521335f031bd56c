/*
 * Deprecated ImageView image target that adds no behavior of its own: each constructor hands its
 * arguments unchanged to the matching BRImageRunnable constructor.
 */
package com.torlator.images.ir;

import android.widget.ImageView;

@Deprecated
public class BRImageViewIR extends BRImageRunnable {

    public BRImageViewIR(ImageView imageView) {
        super(imageView);
    }


    public BRImageViewIR(ImageView imageView, int maxSize) {
        super(imageView, maxSize);
    }


    public BRImageViewIR(ImageView imageView, int maxSize, boolean isMainImage) {
        super(imageView, maxSize, isMainImage);
    }

}
