/*
 * Pager adapter for a slideshow's images. It runs either as a full-screen viewer with one page per
 * image, or as a strip of thumbnails whose page widths follow each image's aspect ratio. Each page
 * is a FrameLayout holding a progress bar under an image view, and images load through the
 * ImageManager, deferred until the view is measured. In strip mode a shared touch listener turns
 * short taps into opening SlideshowViewingActivity at the tapped index. When a headline holder was
 * given, a one-second press toggles its buttons instead. In full-screen mode each page selection
 * sends a page-view tracking call.
 */
package com.abc.abcnews.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.abc.abcnews.R;
import com.abc.abcnews.data.table.ImageItem;
import com.abc.abcnews.data.table.Slideshow;
import com.abc.abcnews.tracking.OmnitureTracking;
import com.torlator.images.ImageManager;
import com.torlator.images.ir.BRProgressImageRunnable;
import com.torlator.ui.BRImageView;

import java.util.ArrayList;

class SlideshowViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
  private final static String TAG = null;
  private ArrayList<ImageItem> mImageItems;
  private ImageManager imageManager;
  private Context mContext;
  private boolean mFullScreen = false;
  private Slideshow mSlideshow;
  private ItemHeadlineDrawerUtil.SlideshowHolder mHolder = null;
  private ItemHeadlineDrawerUtil mHeadlineDrawerUtil;
  private Handler mLongPressHandler;

  public SlideshowViewPagerAdapter(ArrayList<ImageItem> imageItems, ImageManager imageManager, Context context, boolean fullScreen, Slideshow slideshow) {
    mLongPressHandler = new Handler();
    this.mImageItems = imageItems;
    this.imageManager = imageManager;
    this.mContext = context;
    mFullScreen = fullScreen;
    mSlideshow = slideshow;
  }

  /**
   * Adds the headline helper and holder. Without them the long press is never scheduled.
   */
  public SlideshowViewPagerAdapter(ArrayList<ImageItem> imageItems, ImageManager imageManager, Context context, boolean fullScreen, Slideshow slideshow, ItemHeadlineDrawerUtil itemHeadlineUtil, ItemHeadlineDrawerUtil.SlideshowHolder holder) {
    this(imageItems, imageManager, context, fullScreen, slideshow);
    mHeadlineDrawerUtil = itemHeadlineUtil;
    mHolder = holder;
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override
  public void onPageSelected(int position) {
    if (mFullScreen) {
      // Tracks the slideshow's analytics on every selection, whatever the position.
      OmnitureTracking.trackPageViewJson(mSlideshow.analytics, false, mContext);
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }

  /**
   * Replaces the list wholesale. On an empty cursor, moveToFirst leaves it after the last row, so
   * the list becomes empty. The cursor must not be null.
   */
  void updateImageItems(Cursor imageItemCursor) {
    ArrayList<ImageItem> items = new ArrayList<ImageItem>();
    imageItemCursor.moveToFirst();
    while (!imageItemCursor.isAfterLast()) {
      items.add(ImageItem.readFromCursor(imageItemCursor, null));
      imageItemCursor.moveToNext();
    }
    mImageItems = items;
    notifyDataSetChanged();
  }

  @Override
  public Object instantiateItem(ViewGroup view, int position) {
    FrameLayout frameLayout = new FrameLayout(mContext);
    LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    params.gravity = Gravity.CENTER;
    frameLayout.setPadding(1, 0, 1, 0);
    frameLayout.setLayoutParams(params);

    ImageItem item = mImageItems.get(position);

    BRImageView imageView = new BRImageView(view.getContext());
    ProgressBar progressBar = new ProgressBar(mContext);
    // Progress bar is added first, so the image view is drawn above it.
    frameLayout.addView(progressBar);
    if (mFullScreen) {
      getImage(item.image.url, imageView, progressBar);
    } else {
      getImage(item.image.urlSmall, imageView, progressBar);
      // Only strip pages carry the index tag and touch handling. Full-screen pages load the large
      // url and take no taps.
      imageView.setTag(position);
      imageView.setOnTouchListener(mTouchListener);
    }
    frameLayout.addView(imageView);
    view.addView(frameLayout);
    return frameLayout;
  }

  public void getImage(final String remoteUrl, final BRImageView view, final ProgressBar bar) {
    if (view.getMeasuredWidth() == 0 || view.getMeasuredHeight() == 0) {
      // not measured yet: load the image once the view is about to be drawn
      if (!view.isAssignedToRemoteUrl(remoteUrl)) {
        view.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {
          @Override
          public boolean onPreDraw() {
            // Listener removes itself, so the request is made once. Returning true lets this draw
            // go ahead.
            view.getViewTreeObserver().removeOnPreDrawListener(this);
            imageManager.getImage(remoteUrl, new BRProgressImageRunnable(view, bar));

            return true;
          }
        });
      }

    } else {
      imageManager.getImage(remoteUrl, new BRProgressImageRunnable(view, bar));
    }
  }

  @Override
  public int getCount() {
    return mImageItems != null ? mImageItems.size() : 0;
  }

  @Override
  public boolean isViewFromObject(View view, Object o) {
    // Each page's key object is its own frame, as returned by instantiateItem.
    return view == o;
  }

  @Override
  public void destroyItem(ViewGroup view, int position, Object object) {
    view.removeView((View) object);
  }

  public ImageItem getImageItem(int position) {
    return mImageItems.get(position);
  }

  @Override
  public float getPageWidth(int position) {

    if (mFullScreen) {
      return 1.0f;
    }
    // Scales the image to the row height and returns its width as a fraction of the screen. For
    // example, a 200 px row, an 800x600 image and a 1080 px screen give 800 * (200/600) / 1080,
    // about 0.25. An image height of 0 keeps 0.31.
    ImageItem item = getImageItem(position);
    //get the screen width
    float width = 0.31f;
    DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
    int screenWidth = dm.widthPixels;

    int height = (int) mContext.getResources().getDimension (R.dimen.slideshow_list_item_height) ;
    if (item.image.getHeight() != 0)
    {
      double ratio = (double) height / item.image.getHeight();
      width =  (float)((item.image.getWidth()* ratio)/screenWidth);
    }
    // fraction of the screen width taken by the scaled image
    return width;
  }

  protected void performClick(View v) {
    // A view with no tag is not a strip image and is ignored.
    if (v.getTag() != null) {
      int currentPosition = (Integer) v.getTag();
      // start the preview.
      Intent i = new Intent(v.getContext(), SlideshowViewingActivity.class);
      i.putExtra("extraPosition", currentPosition);
      i.putExtra("extraSlideshow", mSlideshow);

      v.getContext().startActivity(i);
    }
  }

  /**
   * One listener instance serves every strip image, so the start point and the pressed image view
   * are shared across them.
   */
  public OnTouchListener mTouchListener = new OnTouchListener() {
    // Movement limit, in event coordinate pixels, separating a tap from a drag.
    private static final float THRESHOLD = 5;
    ImageView imageView;
    private float mStartingX;
    private float mStartingY;

    public boolean onTouch(View v, MotionEvent event) {
      final float eventX = event.getX();
      final float eventY = event.getY();
      if ((event.getAction() == MotionEvent.ACTION_CANCEL) && (mHolder != null)) {
        // A cancelled gesture drops any pending long press.
        mLongPressHandler.removeCallbacks(mDoLongPress);
      }
      if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE) || (event.getAction() == MotionEvent.ACTION_UP))
      {
        if (v instanceof ViewPager)
        {
          // A horizontal move past the threshold on a pager stops its parent from intercepting and
          // clears the pressed image, so the later up event cannot count as a tap.
          if ((event.getAction() == MotionEvent.ACTION_MOVE) && (Math.abs(eventX - mStartingX) > THRESHOLD)) {
            // the user moved far enough, so grab the event
            ((ViewPager) v).requestDisallowInterceptTouchEvent(true);
            imageView = null;
          }
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

          if (v instanceof ImageView) {
            imageView = ((ImageView) v);
          }

          mStartingX = event.getX();
          mStartingY = event.getY();

          if (mHolder != null) {
            // Long press fires after 1000 ms unless an up or cancel event removes it first.
            mLongPressHandler.postDelayed(mDoLongPress, 1000);
          }

        } else if (event.getAction() == MotionEvent.ACTION_UP) {

          if (mHolder != null) {
            mLongPressHandler.removeCallbacks(mDoLongPress);
          }
          // Counts as a tap only when both deltas stay under the threshold. Down at (100,100) and
          // up at (103,98) opens the viewer.
          if ((Math.abs(eventX - mStartingX) < THRESHOLD) && (Math.abs(eventY - mStartingY) < THRESHOLD)) {
            if (imageView != null) {
              performClick(imageView);
            }
          }
        }

      }
      // Claiming the press on an image view keeps the later events coming to it; other events are
      // left unconsumed for the view's own handling.
      return (v instanceof ImageView) && (event.getAction() == MotionEvent.ACTION_DOWN);
    }
  };

  /**
   * Posted only when mHolder is non-null, and it toggles that holder's buttons.
   */
  public final Runnable mDoLongPress = new Runnable() {
    @Override
    public void run() {
      mHeadlineDrawerUtil.toggleButtons(mHolder);
    }
  };
}
