package com.abc.abcnews.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.torlator.tools.Log;

/**
 * A {@link android.widget.ListView} that can move an item to the top of the list (or to the
 * second position) by animating a hover copy of the item's view and swapping the items in the
 * adapter.
 */
public class AnimateReorderListView extends ListView {

    private static final String TAG = AnimateReorderListView.class.getCanonicalName();

    private final int MOVE_DURATION = 150;
    private final int LINE_THICKNESS = 2;

    // hover cell detection variables
    private BitmapDrawable mHoverCell;
    private Rect mHoverCellOriginalBounds;
    private Rect mHoverCellCurrentBounds;
    private boolean mIsMobileScrolling = false;

    // reorder animation variables
    private boolean mIsAnimating;
    private int mOriginalPosition;
    private View mOriginalView;
    private long mMobileItemId;
    private final int INVALID_ID = -1;

    private long mAboveItemId = INVALID_ID;

    boolean mInitialized = false;

    /**
     * Set only after the hover cell reaches the top while the list was scrolled. It commits the
     * move to position 0 once the list reaches the top or stops scrolling.
     */
    private OnScrollListener mAnimtedScrollListener = new OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // If we have scrolled to the top
            if ((firstVisibleItem == 0 && getChildAt(0).getTop() == 0) && !mIsAnimating) {
                updateItemAndDropHoverCell(false);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                mIsAnimating = false;
                updateItemAndDropHoverCell(false);
            }
        }

    };

    /**
     * Same as the listener above, but commits the move to the second position.
     */
    private OnScrollListener mAnimtedPositionOneScrollListener = new OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // If we have scrolled to the top
            if ((firstVisibleItem == 0 && getChildAt(0).getTop() == 0) && !mIsAnimating) {
                updateItemAndDropHoverCell(true);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                mIsAnimating = false;
                updateItemAndDropHoverCell(true);
            }
        }

    };

    public AnimateReorderListView(Context context) {
        super(context);
        init(context);
    }

    public AnimateReorderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AnimateReorderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

    }

    /**
     * Animates the hover cell up to the top of the list.
     */
    private void animateHoverCell() {
        // Moves only the hover cell's top from its current y to 0 at the default animator
        // duration; offsetTo keeps the left edge and size fixed. Example: a cell at top 300 slides
        // to 0.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(mHoverCellOriginalBounds.top, 0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int curY = (Integer) animation.getAnimatedValue();
                mHoverCellCurrentBounds.offsetTo(mHoverCellOriginalBounds.left, curY);
                if (mHoverCell != null) {
                    mHoverCell.setBounds(mHoverCellCurrentBounds);
                }
                invalidate();

                // Top of list is already visible, instantly detect when the animation has reached
                // its end point.
                if (isScrollViewAtTop()) {
                    // The item above the mobile one changes after every swap, so it is looked up
                    // again on each frame before checking for a switch.
                    updateNeighborViewsForID(mMobileItemId);

                    handleCellSwitch();
                }
            }

        });
        // This is decided once, before the animation starts. If the list is scrolled, the hover
        // cell first reaches y 0. The list then scrolls to position 0, and the scroll listener
        // commits the move.
        if (!isScrollViewAtTop()) {
            valueAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    mIsMobileScrolling = true;
                    setOnScrollListener(mAnimtedScrollListener);
                    smoothScrollToPosition(0);
                }

            });
        }
        else {
            valueAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    mIsAnimating = false;
                }

            });
        }

        // isReordering() reports true from here until an end listener or the scroll reaching idle
        // clears the flag.
        mIsAnimating = true;
        valueAnimator.start();
    }

    /**
     * Animates the hover cell up to the second position of the list.
     */
    private void animateHoverCellToPositionOne() {
        // Needs at least two children on screen. The target y is the second child's height.
        // Example: rows 120px tall put the hover cell at y 120.
        View viewBelowTop = getChildAt(1);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(mHoverCellOriginalBounds.top, viewBelowTop.getHeight());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int curY = (Integer) animation.getAnimatedValue();
                mHoverCellCurrentBounds.offsetTo(mHoverCellOriginalBounds.left, curY);
                if (mHoverCell != null) {
                    mHoverCell.setBounds(mHoverCellCurrentBounds);
                }
                invalidate();

                // Top of list is already visible, instantly detect when the animation has reached
                // its end point.
                if (isScrollViewAtTop()) {
                    updateNeighborViewsForID(mMobileItemId);

                    handleCellSwitch();
                }
            }

        });
        if (!isScrollViewAtTop()) {
            valueAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    mIsMobileScrolling = true;
                    setOnScrollListener(mAnimtedPositionOneScrollListener);
                    smoothScrollToPosition(0);
                }

            });
        }
        else {
            valueAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    mIsAnimating = false;
                }

            });
        }
        mIsAnimating = true;
        valueAnimator.start();
    }

    /**
     * mOriginalView must already be set by moveCellToTop.
     */
    private void dropHoverCell() {
        // Remove the hover cell from the view
        mHoverCell = null;

        // Set the moved view to be visible again
        View movedView = getViewForID(mMobileItemId);
        if (movedView != null) {
            movedView.setVisibility(android.view.View.VISIBLE);
        }

        // Original view is visible again
        mOriginalView.setVisibility(View.VISIBLE);

        // Clear the old scroll listener if still set
        setOnScrollListener(null);

        // Repaint
        invalidate();
    }

    /**
     * Creates a bitmap for the hover cell and returns a reference to the
     * newly created drawable.
     * @param v View to copy into the hover cell
     * @return Drawable that is the hover cell.
     */
    private BitmapDrawable getAndAddHoverView(View v) {

        int w = v.getWidth();
        int h = v.getHeight();
        int top = v.getTop();
        int left = v.getLeft();

        // Get the bitmap with border
        Bitmap b = getBitmapWithBorder(v);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), b);

        // These are list coordinates, because child top and left are relative to this list;
        // dispatchDraw paints with them directly.
        mHoverCellOriginalBounds = new Rect(left, top, left + w, top + h);
        mHoverCellCurrentBounds = new Rect(mHoverCellOriginalBounds);

        drawable.setBounds(mHoverCellCurrentBounds);

        return drawable;
    }

    /** Draws a view onto a bitmap */
    private Bitmap getBitmapFromView(View view) {
        // The view must be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /** Returns a bitmap showing a screenshot of the view passed in with a border */
    private Bitmap getBitmapWithBorder(View v) {
        Bitmap bitmap = getBitmapFromView(v);
        Canvas can = new Canvas(bitmap);

        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is centred on the bitmap edge, so about half of the 2px line falls outside
        // and is clipped.
        paint.setStrokeWidth(LINE_THICKNESS);
        paint.setColor(Color.LTGRAY);

        can.drawBitmap(bitmap, 0, 0, null);
        can.drawRect(rect, paint);

        return bitmap;
    }

    /**
     * Event handler for the mobile cell.  Determines if its time to swap cells and if so does so.
     */
    private void handleCellSwitch() {
        View mobileView = getViewForID(mMobileItemId);

        // If there is an item above the mobile view, check whether to swap.
        if (mAboveItemId != Long.MIN_VALUE) {
            View aboveView = getViewForID(mAboveItemId);
            if (aboveView == null) {
                Log.v(TAG, "aboveView is null");
                return;
            }
            // The swap triggers once the hover cell's top passes above the middle of the row
            // above. Example: that row has top 100 and height 80, so mid is 140 and a hover top of
            // 139 swaps.
            int viewHeight = aboveView.getBottom() - aboveView.getTop();

            int midposition = (viewHeight / 2) + aboveView.getTop();
            boolean switched = false;
            if (aboveView != null && mHoverCellCurrentBounds.top < midposition) {
                switched = true;
            }
            if (switched) {

                final long switchItemID = mAboveItemId;

                // Both positions are read before the swap and the data change, while the views
                // still match the old order.
                int currentPosition = getPositionForView(mobileView);

                if (aboveView == null) {
                    updateNeighborViewsForID(mMobileItemId);
                    return;
                }

                swapElements(currentPosition, getPositionForView(aboveView));

                ((BaseAdapter) getAdapter()).notifyDataSetChanged();

                // Captured before the next layout pass, so the pre-draw listener can start the
                // swapped row from where it was.
                final int switchViewStartTop = aboveView.getTop();

                mobileView.setVisibility(View.VISIBLE);
                aboveView.setVisibility(View.INVISIBLE);

                // After the swap, the row above the mobile item is a different one, so the next
                // frame compares against it.
                updateNeighborViewsForID(mMobileItemId);

                final ViewTreeObserver observer = getViewTreeObserver();
                observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // Removed first so this runs for the next layout pass only.
                        observer.removeOnPreDrawListener(this);

                        // Calculate the distance traveled between animation start
                        // and end frames.
                        View switchView = getViewForID(switchItemID);
                        // Example: the row was at 100 and is now at 220. Its translation starts at
                        // -120 so it appears not to move, then slides to 0.
                        int switchViewDistanceY = switchViewStartTop - switchView.getTop();

                        // Sets the view to start at starting point.
                        switchView.setTranslationY(switchViewDistanceY);

                        ObjectAnimator animator = ObjectAnimator.ofFloat(
                                switchView,
                                View.TRANSLATION_Y,
                                0);

                        animator.setDuration(MOVE_DURATION);
                        animator.addListener(new Animator.AnimatorListener() {

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                mIsAnimating = false;
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The hover cell is dropped only when the swap animation ends; a
                                // cancel clears the flag but leaves the hover cell drawn.
                                dropHoverCell();
                                mIsAnimating = false;
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }

                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                        });
                        animator.start();

                        // Returning true lets this frame draw with the start translation already
                        // applied.
                        return true;
                    }

                });
                return;
            }
        }
    }

    private void moveCellToTop(int position) {
        // Remember new original position
        mOriginalPosition = position;

        // Create the hover cell
        mOriginalView = getChildAt(position - getFirstVisiblePosition());
        // The id, not the view, tracks the item, because views are rebound after
        // notifyDataSetChanged.
        mMobileItemId = getAdapter().getItemId(position);
        mHoverCell = getAndAddHoverView(mOriginalView);

        // The original view is hidden
        mOriginalView.setVisibility(View.INVISIBLE);
    }

    private void moveItemToPositionOne(int startposition) {
        ListAdapter adapter = getAdapter();
        // Adapters that don't implement Swappable make this and the other move helpers silent
        // no-ops.
        if (adapter instanceof Swappable) {
            ((Swappable)adapter).moveItemToPositionOne(startposition);
        }
    }

    private void moveItemToTop(int startposition) {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof Swappable) {
            ((Swappable)adapter).moveItemToTop(startposition);
        }
    }

    private void swapElements(int indexOne, int indexTwo) {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof Swappable) {
            ((Swappable)adapter).swapItems(indexOne, indexTwo);
        }
    }

    /**
     * positionOne picks which Swappable method commits the move; the hover cell is dropped either
     * way.
     */
    private void updateItemAndDropHoverCell(boolean positionOne) {
        // Update item to top
        if (positionOne) {
            moveItemToPositionOne(mOriginalPosition);
        }
        else {
            moveItemToTop(mOriginalPosition);
        }
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();

        // Hide hover cell
        dropHoverCell();
    }

    /**
     * Determines if the list is scrolled to the absolute top.
     * @return True if the list is empty or its first child is at the top.
     */
    private boolean isScrollViewAtTop() {
        // An empty list counts as being at the top.
        if (getChildCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() == 0)) {
            return true;
        }
        return false;
    }

    /**
     * Stores the id of the item above the given item, or Long.MIN_VALUE if there is none.
     */
    private void updateNeighborViewsForID(long itemID) {
        int position = getPositionForID(itemID);
        BaseAdapter adapter = ((BaseAdapter) getAdapter());
        if (adapter.hasStableIds()) {
            // A position of 0 or -1 (item not on screen) both give Long.MIN_VALUE.
            mAboveItemId = position - 1 >= 0 ? adapter.getItemId(position - 1) : Long.MIN_VALUE;
        } else {
            throw new IllegalStateException("Adapter doesn't have stable ids! Make sure your adapter has stable ids, and override hasStableIds() to return true.");
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the hover cell stays on top of them.
        super.dispatchDraw(canvas);
        if (mHoverCell != null) {
            mHoverCell.draw(canvas);
        }
    }

    /**
     * Determine if currently reordering
     * @return true if is animating or is reordering
     */
    public boolean isReordering() {
        return mIsAnimating;
    }

    public int getPositionForID(long itemID) {
        View v = getViewForID(itemID);
        if (v == null) {
            return -1;
        } else {
            return getPositionForView(v);
        }
    }

    /**
     * Only visible children are searched, so off-screen items give null. Throws if the adapter
     * lacks stable ids.
     */
    public View getViewForID(long itemID) {
        int firstVisiblePosition = getFirstVisiblePosition();
        BaseAdapter adapter = ((BaseAdapter) getAdapter());
        if (!adapter.hasStableIds()) {
            throw new IllegalStateException("Adapter doesn't have stable ids! Make sure your adapter has stable ids, and override hasStableIds() to return true.");
        }
        for(int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);

            int position = firstVisiblePosition + i;
            long id = adapter.getItemId(position);
            if(id == itemID) {
                return v;
            }
        }

        return null;
    }

    /**
    * Animate the cell to the second list item
    * @param position Current item position
    */
   public void moveToPositionOne(int position) {
       // Don't do anything if already at position one
       if (position != 1) {
           moveCellToTop(position);
           animateHoverCellToPositionOne();
       }
   }

   /**
    * Animate the cell to the first list item
    * @param position Current item position
    */
   public void moveToTop(int position) {
       moveCellToTop(position);
       animateHoverCell();
   }

    /**
     * The adapter implements this and changes its own data; positions are adapter positions, and
     * notifying is left to the caller.
     */
    public interface Swappable {
        public void swapItems(int positionOne, int positionTwo);
        public void moveItemToPositionOne(int position);
        public void moveItemToTop(int position);
    }

}
