package com.torlator.images.ir;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.torlator.shared.R;

import java.lang.ref.WeakReference;

/**
 * A {@link BRImageRunnable} that shows a ProgressBar while its image loads and hides it once the
 * image is set (or could not be loaded).
 */
public class BRProgressImageRunnable extends BRImageRunnable {

    private final WeakReference<ProgressBar> mProgressBarRef;

    public BRProgressImageRunnable(ImageView imageView, ProgressBar progressBar) {
        super(imageView);
        mProgressBarRef = new WeakReference<ProgressBar>(progressBar);
    }

    @Override
    public void preRun() {
        super.preRun();
        ProgressBar bar = mProgressBarRef.get();
        if (bar != null) {
            bar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void applyToView() {
        ImageView view = mImageViewRef.get();
        // a view taken over by a newer request keeps its progress bar for that request
        Object assigned = view != null ? view.getTag(R.id.br_tag_image_runnable) : null;
        boolean stillAssigned = view != null && (assigned == null || assigned == this);
        super.applyToView();
        ProgressBar bar = mProgressBarRef.get();
        if (bar != null && stillAssigned) {
            bar.setVisibility(View.GONE);
        }
    }
}
