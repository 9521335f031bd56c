/*
 * Image view that lets the user pan with one finger and pinch-zoom with two, keeping the image
 * inside the view's bounds. Each gesture copies mLastAppliedMatrix into mSavedMatrix, builds a
 * candidate in mTempMatrix from finger movement, and clamps it with limitScale and limitTranslate.
 * onTouch then applies the candidate through setImageMatrix if its X scale is below mMaxScale.
 * setImageMatrix records the applied matrix, keeps the fitted scale until the first pinch move,
 * and during a zoom tells an optional weakly held listener whether the image is zoomed past that
 * scale. Measuring or setting a non-null bitmap refits the image, centred, to the view.
 */
package com.abc.abcnews.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Matrix.ScaleToFit;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView.ScaleType;

import com.torlator.ui.BRImageView;

import java.lang.ref.WeakReference;

@TargetApi(Build.VERSION_CODES.FROYO)
public class PageablePanZoomImageView extends BRImageView implements
        OnTouchListener {
    @SuppressWarnings("unused")
    private static final String TAG = PageablePanZoomImageView.class
            .getSimpleName();

    /**
     * Margin above the baseline scale that must be passed before the listener hears "zoomed"; e.g.
     * a fitted scale of 0.5 reports zoomed only above 1.25.
     */
    private final static double ZOOM_SCALE_SMUDGE = 0.75;

    private final static float DEFAULT_MAX_SCALE = 9f;
    /**
     * Upper bound on the X scale: limitScale caps at it, and onTouch skips applying any matrix
     * whose scale reaches it.
     */
    private float mMaxScale;

    private static enum Mode {
        NONE, DRAG, ZOOM;
    }

    /**
     * Shared working matrix written by both onTouch and fitImageToViewport; onTouch offers it to
     * setImageMatrix after every event.
     */
    private Matrix mTempMatrix = new Matrix();
    /**
     * Snapshot of the shown matrix at gesture start; each move is computed from it, so successive
     * MOVE events replace rather than accumulate.
     */
    private Matrix mSavedMatrix = new Matrix();
    /**
     * Copy of whatever was last passed to setImageMatrix, so each new gesture continues from what
     * is on screen.
     */
    private Matrix mLastAppliedMatrix = new Matrix();
    /**
     * Decides how ACTION_MOVE is handled and whether setImageMatrix reports zoom state.
     */
    private Mode mMode;
    // Remember some things for zooming
    private PointF mStartPoint;
    /**
     * Pivot for the pinch, fixed at the midpoint of the two fingers when the second one lands.
     */
    private PointF mMidPoint;
    /**
     * Finger spacing when the pinch starts; the zoom factor is the current spacing divided by
     * this.
     */
    private float mOldDist;
    private RectF mDrawableRect = new RectF();
    private RectF mViewRect = new RectF();
    /**
     * Scale of the latest matrix applied before the first pinch move; the baseline for the zoomed
     * test.
     */
    float mOriginalScaleX, mOriginalScaleY;
    /**
     * Cleared on the first ZOOM move; until then each applied matrix resets the baseline scale.
     */
    boolean mFirstDisplay = true;
    WeakReference<IsPanImageViewZoomedI> mIsZoomedI;

    public PageablePanZoomImageView(Context context) {
        super(context);
        mMode = Mode.NONE;
        mStartPoint = new PointF();
        mMidPoint = new PointF();
        mOldDist = 0.0f;
        init(null);
    }

    public PageablePanZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMode = Mode.NONE;
        mStartPoint = new PointF();
        mMidPoint = new PointF();
        mOldDist = 0.0f;
        init(attrs);
    }

    public PageablePanZoomImageView(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
        mMode = Mode.NONE;
        mStartPoint = new PointF();
        mMidPoint = new PointF();
        mOldDist = 0.0f;
        init(attrs);
    }

    public void setMaxScale(float maxScale) {
        mMaxScale = maxScale;
    }

    /** if anyone wants to know if it is zoomed we set state here */
    public void setListener(WeakReference<IsPanImageViewZoomedI> listener) {
        mIsZoomedI = listener;
    }

    private float getSpacingBetweenTouchEvents(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        // Euclidean distance between pointers 0 and 1, so the event must carry at least two
        // pointers.
        return (float)Math.sqrt(x * x + y * y);
    }

    private void init(AttributeSet attrs) {
        // The view is its own touch listener, so all touches reach onTouch.
        setOnTouchListener(this);
        mMaxScale = DEFAULT_MAX_SCALE;
    }

    /**
     * Checks in matrix if scale is under the wanted maximum
     *
     * @param matrix
     * @return true if under false otherwise
     */
    private boolean isScaleUnderMax(final Matrix matrix) {
        boolean returnVal = false;
        final float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);
        // Only the X scale is compared.
        final float x = matrixValues[Matrix.MSCALE_X];
        if (x < mMaxScale) {
            returnVal = true;
        }
        return returnVal;
    }

    /**
     * Raises the scale so the image fills the view along the axis with less spare room, then caps
     * it at mMaxScale and writes it to both X and Y scale. A scale that already fills that axis is
     * kept, up to the cap. Size comes from the drawable's bounds.
     */
    private void limitScale(Matrix matrix) {
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);

        float currentScaleX = matrixValues[Matrix.MSCALE_X];

        Rect extractedDrawableBounds = getDrawable().getBounds();
        int drawWidth = extractedDrawableBounds.right
                - extractedDrawableBounds.left;
        int drawHeight = extractedDrawableBounds.bottom
                - extractedDrawableBounds.top;

        // E.g. view 1080x1920, drawable 1000x1000 at scale 0.5: spare width 580 is less than spare
        // height 1420, so width limits; 500 < 1080 gives a minimum of 1.08.
        boolean widthLimited = (getWidth() - currentScaleX * drawWidth) < (getHeight() - currentScaleX
                * drawHeight) ? true : false;

        float minimumScaleFactor = currentScaleX;
        if (widthLimited) {
            if (currentScaleX * drawWidth < getWidth()) {
                minimumScaleFactor = ((float)getWidth()) / ((float)drawWidth);
            }
        } else {
            if (currentScaleX * drawHeight < getHeight()) {
                minimumScaleFactor = ((float)getHeight())
                        / ((float)drawHeight);
            }
        }

        float scaleFactor = Math.min(minimumScaleFactor, mMaxScale);
        matrixValues[Matrix.MSCALE_X] = scaleFactor;
        matrixValues[Matrix.MSCALE_Y] = scaleFactor;
        matrix.setValues(matrixValues);
    }

    /**
     * Clamps translation on each axis separately: an image smaller than the view is centred,
     * otherwise its edges may not come inside the view's edges. E.g. view width 1080, scaled width
     * 2000, tx -1000: -1000 + 2000 = 1000 < 1080, so tx becomes -920.
     */
    private void limitTranslate(Matrix matrix) {
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);

        float tx = matrixValues[Matrix.MTRANS_X];
        float ty = matrixValues[Matrix.MTRANS_Y];

        float currentScaleX = matrixValues[Matrix.MSCALE_X];
        float currentScaleY = matrixValues[Matrix.MSCALE_Y];

        Rect extractedDrawableBounds = getDrawable().getBounds();
        int drawWidth = extractedDrawableBounds.right
                - extractedDrawableBounds.left;
        int drawHeight = extractedDrawableBounds.bottom
                - extractedDrawableBounds.top;

        float floatDrawWidth = (float)drawWidth;
        float floatDrawHeight = (float)drawHeight;

        float limitedTx;
        // Narrower than the view: centre it and ignore the requested tx.
        if (floatDrawWidth * currentScaleX < getWidth()) {
            limitedTx = (getWidth() - drawWidth * currentScaleX)
                    * .5f;
        } else if (tx > 0) {
            limitedTx = 0;
        } else if (tx + floatDrawWidth * currentScaleX < getWidth()) {
            limitedTx = getWidth() - drawWidth * currentScaleX;
        } else {
            limitedTx = tx;
        }

        float limitedTy;
        if (drawHeight * currentScaleY < getHeight()) {
            limitedTy = (getHeight() - drawHeight * currentScaleY)
                    * .5f;
        } else if (ty > 0) {
            limitedTy = 0;
        } else if (ty + floatDrawHeight * currentScaleY < getHeight()) {
            limitedTy = getHeight() - drawHeight * currentScaleY;
        } else {
            limitedTy = ty;
        }

        matrixValues[Matrix.MTRANS_X] = limitedTx;
        matrixValues[Matrix.MTRANS_Y] = limitedTy;
        matrix.setValues(matrixValues);
    }

    private void setMidPointOfTouchEvent(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        // Pivot for postScale in the ZOOM branch.
        point.set(x / 2, y / 2);
    }

    /**
     * Draws the view and cuts a centred region of the given `width` and `height`. E.g.
     * view 1080x1920, 800x600 starts at (140, 660). A region outside the view, or an unlaid-out
     * view, makes createBitmap throw.
     */
    public Bitmap getCroppedImage(int width, int height) {
        Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(),
                Config.ARGB_8888);
        final Canvas c = new Canvas(b);
        // Renders the whole laid-out view, so the crop shows the current pan and zoom.
        draw(c);
        return Bitmap.createBitmap(b, getWidth() / 2 - width / 2,
                getHeight() / 2 - height / 2, width, height); // left,
        // top,
        // width,
        // height

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Refits to the spec sizes on every measure pass, discarding any pan or zoom while a
        // drawable is set.
        fitImageToViewport(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        PointF currentPoint;
        // Switched on each touch so the matrices set below take effect.
        setScaleType(ScaleType.MATRIX);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // single pointer down
            case MotionEvent.ACTION_DOWN:
                // Drag starts from what is shown; the finger's start point anchors the
                // translation.
                mSavedMatrix.set(mLastAppliedMatrix);
                mStartPoint.set(event.getX(), event.getY());
                mMode = Mode.DRAG;
                break;
            // When two pointers first make contact
            case MotionEvent.ACTION_POINTER_DOWN:
                mOldDist = getSpacingBetweenTouchEvents(event);
                // Pointers 5 px apart or closer start no zoom, which also keeps the divisor used
                // on MOVE well above zero.
                if (mOldDist > 5f) {
                    mSavedMatrix.set(mLastAppliedMatrix);
                    setMidPointOfTouchEvent(mMidPoint, event);
                    mMode = Mode.ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMode == Mode.DRAG) {
                    mTempMatrix.set(mSavedMatrix);
                    currentPoint = new PointF(event.getX(), event.getY());
                    // Offset is the total finger travel since the drag began, added to the saved
                    // matrix.
                    mTempMatrix.postTranslate(currentPoint.x - mStartPoint.x,
                            currentPoint.y - mStartPoint.y);
                    limitTranslate(mTempMatrix);
                } else if (mMode == Mode.ZOOM) {
                    // Freezes the baseline scale, so later matrices are compared with the fit
                    // shown before zooming.
                    mFirstDisplay = false;
                    float newDistance = getSpacingBetweenTouchEvents(event);
                    if (newDistance > 5f) {
                        // E.g. fingers 200 px apart at the start and 300 now give scale 1.5 about
                        // the start midpoint.
                        float scale = newDistance / mOldDist;
                        mTempMatrix.set(mSavedMatrix);
                        mTempMatrix.postScale(scale, scale, mMidPoint.x,
                                mMidPoint.y);
                        limitScale(mTempMatrix);
                        limitTranslate(mTempMatrix);
                    }
                }

                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one finger of a pinch drops back to dragging; the new start point is the
                // other pointer (0 if pointer 1 lifted, otherwise 1), so the image doesn't jump.
                mSavedMatrix.set(mLastAppliedMatrix);
                int index = 1;
                if (event.getActionIndex() == 1) {
                    index = 0;
                }
                mStartPoint.set(event.getX(index), event.getY(index));
                mOldDist = 0.0f;
                mMode = Mode.DRAG;
                break;

            case MotionEvent.ACTION_UP:
                mMode = Mode.NONE;
                break;
        }

        // Runs after every event, DOWN and UP included; a candidate at or above mMaxScale is
        // dropped and the previous matrix stays shown.
        if (isScaleUnderMax(mTempMatrix)) {
            setImageMatrix(mTempMatrix);
        }

        return true;
    }

    /**
     * Maps the drawable's intrinsic size onto the viewport with one uniform scale, centred; e.g.
     * 2000x1000 into 1000x1000 gives scale 0.5 and a 250 px top offset. Does nothing while no
     * drawable is set.
     */
    private void fitImageToViewport(int viewportWidth, int viewportHeight) {
        if (getDrawable() != null) {
            mDrawableRect.set(0, 0, getDrawable().getIntrinsicWidth(),
                    getDrawable().getIntrinsicHeight());
            mViewRect.set(0, 0, viewportWidth, viewportHeight);
            mTempMatrix.setRectToRect(mDrawableRect, mViewRect,
                    ScaleToFit.CENTER);
            setImageMatrix(mTempMatrix);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm, boolean isEnlarged) {
        // A null bitmap is ignored and the current image stays.
        if (bm != null) {
            super.setImageBitmap(bm, isEnlarged);
            fitImageToViewport(getWidth(), getHeight());
        }
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        // Recorded before the base class applies it, so the next gesture starts from this matrix.
        mLastAppliedMatrix.set(matrix);

        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);

        if (mFirstDisplay) {
            mOriginalScaleX = matrixValues[Matrix.MSCALE_X];
            mOriginalScaleY = matrixValues[Matrix.MSCALE_Y];
        } else if (mMode == Mode.ZOOM) {
            // the listener is optional and may already be gone
            IsPanImageViewZoomedI listener = mIsZoomedI != null ? mIsZoomedI.get() : null;
            if (listener != null) {
                // Either axis above its baseline plus the margin counts as zoomed.
                if (matrixValues[Matrix.MSCALE_X] > mOriginalScaleX
                        + ZOOM_SCALE_SMUDGE
                        || matrixValues[Matrix.MSCALE_Y] > mOriginalScaleY
                        + ZOOM_SCALE_SMUDGE) {
                    listener.isPanImageViewZoomZoomed(true);
                } else {
                    listener.isPanImageViewZoomZoomed(false);
                }
            }
        }
        super.setImageMatrix(matrix);
    }

    /**
     * Callback for the zoomed state, sent on each matrix applied during a pinch after the first
     * pinch move.
     */
    public interface IsPanImageViewZoomedI {
        void isPanImageViewZoomZoomed(boolean isZoomed);
    }
}
