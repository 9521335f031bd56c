/*
 * Shows one slideshow page. getInstance stores an ImageItem in the fragment arguments, and
 * onCreateView reads it back and loads its image URL into a pan-zoom view. That view reports zoom
 * changes to this fragment, which forwards them to the host activity held as OnZoomedI, so the
 * host must implement that interface.
 */
package com.abc.abcnews.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.abc.abcnews.R;
import com.abc.abcnews.data.table.ImageItem;
import com.abc.abcnews.ui.views.PageablePanZoomImageView;
import com.torlator.images.ir.BRImageRunnable;

import java.lang.ref.WeakReference;

public class SlideshowViewingFragment extends BaseFragment implements PageablePanZoomImageView.IsPanImageViewZoomedI {
    private static final String ARG_IMAGE_ITEM = "image_arg";
    private static final String TAG = SlideshowViewingFragment.class.getSimpleName();

    ImageItem mImageItem;
    /**
     * Set in onAttach from the host activity and held weakly.
     */
    WeakReference<OnZoomedI> mOnZoomed;
    View mRoot;

    public static SlideshowViewingFragment getInstance(ImageItem imageItem) {
        SlideshowViewingFragment fragment = new SlideshowViewingFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_IMAGE_ITEM, imageItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void isPanImageViewZoomZoomed(boolean zoomed) {
        mOnZoomed.get().onZoomed(zoomed);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement OnZoomedI fails here with a ClassCastException.
        mOnZoomed = new WeakReference<SlideshowViewingFragment.OnZoomedI>(
                (SlideshowViewingFragment.OnZoomedI) getActivity());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.item_slideshow, container, false);
        mImageItem = (ImageItem)getArguments().get(ARG_IMAGE_ITEM);
        // Without an image, the page shows the bare layout and registers no zoom listener, so it
        // never reports zoom.
        if (mImageItem.image != null) {
            PageablePanZoomImageView resultImage =
                    (PageablePanZoomImageView)mRoot.findViewById(R.id.slideshow_image);
            resultImage.setListener(new WeakReference<PageablePanZoomImageView.IsPanImageViewZoomedI>(this));

            // The image is fetched by URL and delivered into resultImage through BRImageRunnable.
            getImageManager().getImage(mImageItem.image.url, new BRImageRunnable(resultImage));
        }

        return mRoot;
    }

    public interface OnZoomedI {
        public abstract void onZoomed(boolean zoomed);
    }
}
