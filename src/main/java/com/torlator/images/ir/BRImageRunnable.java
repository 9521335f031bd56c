package com.torlator.images.ir;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.torlator.images.BitmapDecode;
import com.torlator.images.ImageManager;
import com.torlator.shared.R;
import com.torlator.ui.BRImageView;

import java.lang.ref.WeakReference;

/**
 * Loads a remote image into an ImageView. The view remembers the runnable last assigned to it,
 * so a recycled view only ever shows the image it was last asked for, and asking again for the
 * image a view already has (or is loading) does nothing.
 */
public class BRImageRunnable extends ImageManager.ImageRunnable {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    protected final WeakReference<ImageView> mImageViewRef;
    /**
     * Largest width or height to decode, in pixels; 0 decodes the image at full size.
     */
    protected final int mMaxSize;
    private boolean mDecodeStarted = false;

    public BRImageRunnable(ImageView imageView) {
        this(imageView, 0);
    }

    public BRImageRunnable(ImageView imageView, int maxSize) {
        this(imageView, maxSize, false);
    }

    /**
     * @param isMainImage true when the image is the main one of the screen; it is then
     *                    downloaded ahead of the others
     */
    public BRImageRunnable(ImageView imageView, int maxSize, boolean isMainImage) {
        super(isMainImage ? FLAG_MAIN_IMAGE_ON_SCREEN : NO_FLAGS);
        mImageViewRef = new WeakReference<ImageView>(imageView);
        mMaxSize = maxSize;
    }

    /**
     * True when the view is showing, or loading, the image at url.
     */
    public static boolean isViewAssignedTo(ImageView view, String url) {
        Object assigned = view.getTag(R.id.br_tag_image_runnable);
        return url != null && assigned instanceof BRImageRunnable
                && url.equals(((BRImageRunnable) assigned).getRemoteUrl());
    }

    /**
     * True when this runnable's view already shows, or is loading, the image at url.
     */
    public boolean isAlreadyAssigned(String url) {
        ImageView view = mImageViewRef.get();
        return view != null && isViewAssignedTo(view, url);
    }

    /**
     * Runs on the calling (UI) thread before the image is requested: the view drops the image it
     * had and is assigned to this runnable.
     */
    public void preRun() {
        ImageView view = mImageViewRef.get();
        if (view != null) {
            view.setImageDrawable(null);
            view.setTag(R.id.br_tag_image_runnable, this);
        }
    }

    /**
     * The image is on disk and only needs decoding. A runnable handed to ImageManager as a plain
     * ImageRunnable (without preRun) claims its view here; subclasses may react too.
     */
    public void willDecodeFromLocalCache() {
        claimView();
    }

    /**
     * The image has to be downloaded first. The view is claimed as above; subclasses may show
     * progress.
     */
    public void willDownload() {
        claimView();
    }

    private void claimView() {
        ImageView view = mImageViewRef.get();
        if (view != null) {
            view.setTag(R.id.br_tag_image_runnable, this);
        }
    }

    /**
     * True the first time only, so a runnable queued twice is decoded once.
     */
    public synchronized boolean backgroundOnlyOnce() {
        if (mDecodeStarted) {
            return false;
        }
        mDecodeStarted = true;
        return true;
    }

    @Override
    protected Bitmap decodeBitmap() {
        ImageView view = mImageViewRef.get();
        Context context = view != null ? view.getContext() : null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        if (mMaxSize > 0) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(getLocalUrl(), bounds);
            int sampleSize = 1;
            // halve until the larger side fits, e.g. 2000 px with max 600 gives 4 (500 px)
            while (Math.max(bounds.outWidth, bounds.outHeight) / sampleSize > mMaxSize) {
                sampleSize *= 2;
            }
            opts.inSampleSize = sampleSize;
        }
        return BitmapDecode.decodeBitmap(context, getLocalUrl(), opts);
    }

    /**
     * Called on the decode thread (or on the UI thread for a memory-cache hit); the image is set
     * on the UI thread.
     */
    @Override
    public void run() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            applyToView();
        } else {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    applyToView();
                }
            });
        }
    }

    /**
     * Sets the image unless the view now belongs to another runnable (a memory-cache hit of a
     * plain ImageRunnable request comes before any claim). Without an image (canceled or failed)
     * the view is released, so the same URL can be asked for again.
     */
    protected void applyToView() {
        ImageView view = mImageViewRef.get();
        Object assigned = view != null ? view.getTag(R.id.br_tag_image_runnable) : null;
        if (view == null || (assigned != null && assigned != this)) {
            return;
        }
        Bitmap bitmap = getDecodedBitmap();
        if (isCanceled() || bitmap == null) {
            view.setTag(R.id.br_tag_image_runnable, null);
            return;
        }
        if (view instanceof BRImageView) {
            ((BRImageView) view).setImageBitmap(bitmap, mMaxSize <= 0);
        } else {
            view.setImageBitmap(bitmap);
        }
    }
}
