/*
 * Puts a loaded bitmap into an ImageView inside one AdapterView row, finding the row again by
 * adapter position when it runs instead of holding the view itself. The constructors chain down to
 * the six-argument one, which keeps the adapter view weakly along with the position, view id,
 * scale type and fallback resource. run looks up the row's child, calls the pre hook, then applies
 * the scale type and either the fallback resource or the bitmap, and finally calls the post hook.
 */
package com.torlator.images.ir;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;

import com.torlator.images.ImageManager;

import java.lang.ref.WeakReference;

@Deprecated
public class SimpleAdapterViewIR extends ImageManager.ImageRunnable {
    /**
     * Weak so a queued runnable does not keep the list and its rows alive; once the view is
     * collected, run does nothing.
     */
    WeakReference<AdapterView<?>> mAdapterViewRef;
    int position;
    /**
     * Id searched for inside the row view found for position.
     */
    int imageViewId;

    /**
     * Fallback to this resource id if the bitmap decoding fails.
     */
    protected int mFallbackResourceId = 0;

    /**
     * Null leaves the ImageView's current scale type untouched.
     */
    private ScaleType scaleType;

    public SimpleAdapterViewIR(AdapterView<?> adapterview, int position, int id) {
        this(adapterview, position, id, 0);
    }

    public SimpleAdapterViewIR(AdapterView<?> adapterView, int position, int id, int flags) {
        this(adapterView, position, id, flags, null);
    }

    public SimpleAdapterViewIR(AdapterView<?> adapterView, int position, int id, int flags,
            ScaleType scaleType) {
        this(adapterView, position, id, flags, scaleType, 0);
    }

    public SimpleAdapterViewIR(AdapterView<?> adapterView, int position, int id, int flags,
            ScaleType scaleType, int fallbackResId) {
        super(flags);
        mAdapterViewRef = new WeakReference<AdapterView<?>>(adapterView);
        this.position = position;
        this.imageViewId = id;
        this.scaleType = scaleType;
        this.mFallbackResourceId = fallbackResId;
    }

    /**
     * Turns an adapter position into a child index among the currently visible rows, then looks up
     * the view id inside that row; null when the row or view is not there.
     */
    protected static ImageView findTargetImageView(AdapterView<?> adapterView, int position,
            int imageViewId) {
        int headerCount = 0;
        if (adapterView instanceof ListView) {
            headerCount = ((ListView) adapterView).getHeaderViewsCount();
        }
        // ListView header rows are counted on top, e.g. position 12 with first visible position 10
        // and one header gives child index 3.
        int index = position - adapterView.getFirstVisiblePosition() + headerCount;
        if (index < 0 || index > adapterView.getChildCount()) {
            return null;
        }
        View v = adapterView.getChildAt(index);
        if (v != null) {
            View target = v.findViewById(imageViewId);
            if (target != null) {
                return (ImageView) target;
            }
        }
        return null;
    }

    @Override
    protected Bitmap decodeBitmap() {
        // Does no decoding of its own and returns whatever getBitmap() yields.
        return getBitmap();
    }

    /**
     * Subclass hook called before the bitmap is applied, with null when the target row is not on
     * screen.
     */
    protected void onPreApplyBitmap(ImageView targetImageView) {
    }

    protected void onPostApplyBitmap(ImageView targetImageView) {
    }

    @Override
    public void run() {
        AdapterView<?> adapterView = mAdapterViewRef.get();
        if (adapterView != null) {

            ImageView imageView =
                    findTargetImageView(adapterView, position, imageViewId);

            // Both hooks run even when imageView is null, so overrides must accept null.
            onPreApplyBitmap(imageView);

            if (imageView != null) {

                // Reset scale type if it was provided.
                if (scaleType != null && scaleType != ScaleType.MATRIX) {
                    // MATRIX is skipped as well as null, so a MATRIX scale type passed in is never
                    // applied.
                    imageView.setScaleType(scaleType);
                }

                // Is the bitmap not valid and we have a valid default
                if (failed() && mFallbackResourceId != 0) {
                    // The fallback is used only when the load failed and a nonzero id was given;
                    // otherwise getBitmap(context) is applied even after a failure.
                    imageView.setImageResource(mFallbackResourceId);
                } else {
                    imageView.setImageBitmap(getBitmap(adapterView.getContext()));
                }
                // Shown in both branches, so a row hidden while loading becomes visible here.
                imageView.setVisibility(View.VISIBLE);
            }

            onPostApplyBitmap(imageView);
        }
    }

}
