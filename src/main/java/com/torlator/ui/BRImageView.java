package com.torlator.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torlator.images.ir.BRImageRunnable;

/**
 * ImageView for remote images loaded through the ImageManager with a
 * {@link BRImageRunnable}: it knows which URL it is showing or loading.
 */
public class BRImageView extends ImageView {

    public BRImageView(Context context) {
        super(context);
    }

    public BRImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BRImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows a downloaded image. Subclasses that lay out the image themselves override this.
     *
     * @param isEnlarged true when the bitmap is the image at full size, false when it was
     *                   decoded smaller to fit a maximum size
     */
    public void setImageBitmap(Bitmap bm, boolean isEnlarged) {
        setImageBitmap(bm);
    }

    /**
     * True when this view shows, or is loading, the image at remoteUrl.
     */
    public boolean isAssignedToRemoteUrl(String remoteUrl) {
        return BRImageRunnable.isViewAssignedTo(this, remoteUrl);
    }
}
