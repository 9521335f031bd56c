package com.torlator.images.ir;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.ImageView;

import com.torlator.images.ImageManager;
import com.torlator.shared.R;
import com.torlator.tools.Log;

import java.lang.ref.WeakReference;

/**
 * Applies a finished image to a single ImageView, held weakly so the job does not keep the view
 * alive.
 */
@Deprecated
public class SimpleImageViewIR extends ImageManager.ImageRunnable {
    private static final String TAG = "SimpleImageViewIR";

    protected WeakReference<ImageView> mImageViewRef;

    /**
     * Fallback to this resource id if the bitmap decoding fails.
     */
    protected int mFallbackResourceId = 0;

    public SimpleImageViewIR(ImageView imageView) {
        this(imageView, 0);
    }

    public SimpleImageViewIR(ImageView imageView, int flags) {
        super(flags);
        mImageViewRef = new WeakReference<ImageView>(imageView);
    }

    /**
     * The resource id comes before flags here, the reverse of the two-int order a reader
     * might expect.
     */
    public SimpleImageViewIR(ImageView imageView, int fallbackResId, int flags) {
        super(flags);
        mFallbackResourceId = fallbackResId;
        mImageViewRef = new WeakReference<ImageView>(imageView);
    }

    @Override
    protected Bitmap decodeBitmap() {
        return getBitmap();
    }

    @SuppressLint("NewApi")
    @Override
    public void run() {
        ImageView imageView = mImageViewRef.get();
        if (imageView != null) {

            // Is the bitmap not valid and we have a valid default
            if (failed() && mFallbackResourceId != 0) {
                imageView.setImageResource(mFallbackResourceId);
            } else {
                // inBitmap only exists from HONEYCOMB, so older devices decode into a new bitmap
                // every time.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    imageView.setImageBitmap(getBitmap(imageView.getContext()));
                } else {
                    // The bitmap last shown in this view is kept under the br_tag_recycle tag and
                    // offered to the decoder as memory to reuse.
                    Bitmap old = (Bitmap) imageView.getTag(R.id.br_tag_recycle);
                    BitmapFactory.Options opts = new BitmapFactory.Options();

                    opts.inBitmap = old;
                    // Before API 19, inBitmap reuse also requires a sample size of 1 and matching
                    // dimensions.
                    opts.inSampleSize = 1;

                    Bitmap newer = getBitmap(imageView.getContext(), opts);
                    imageView.setImageBitmap(newer);
                    // Stored back so the next image bound to this view can reuse this bitmap.
                    imageView.setTag(R.id.br_tag_recycle, newer);

                    // The same instance coming back means the decoder reused the old bitmap's
                    // memory.
                    if (old == newer) {
                        Log.d(TAG, "recycled a bitmap!");
                    }

                }
            }
        }
    }

}
