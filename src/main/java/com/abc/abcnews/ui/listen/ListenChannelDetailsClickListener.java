/*
 * Toggles a podcast description between a clamped line count and unlimited lines when the "read
 * more" control is tapped, swapping its label to match. The shared ReadMoreState picks the branch
 * and is flipped afterwards. When collapsing, it checks the description against the screen height
 * and tells the callback the row position if the text was tall.
 */
package com.abc.abcnews.ui.listen;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.abc.abcnews.R;
import com.abc.abcnews.ui.modules.ReadLessCallback;

public class ListenChannelDetailsClickListener implements View.OnClickListener {

    /**
     * Fraction of the display height. For example, with a 2000 px tall display the limit is 1600
     * px, so a 1700 px description triggers onReadLess.
     */
    public static final double SCREEN_SIZE_THRESHOLD = .8;

    private ReadMoreState mExpandedState;
    private int mMaxLines;
    private TextView mDescription;
    private TextView mReadMore;
    private int mPosition;
    private ReadLessCallback mReadLessCallback;

    public ListenChannelDetailsClickListener(TextView description, TextView readMore, ReadMoreState expandedState, int maxLines, int position, ReadLessCallback readLessCallback) {
        mReadMore = readMore;
        mDescription = description;
        mExpandedState = expandedState;
        mMaxLines = maxLines;
        mPosition = position;
        mReadLessCallback = readLessCallback;
    }

    @Override
    public void onClick(View v) {
        if (mExpandedState.getIsExpanded()) {
            mReadMore.setText(v.getContext().getString(R.string.read_more));
            mDescription.setMaxLines(mMaxLines);
            // getHeight still reports the last laid-out, expanded height, because setMaxLines only
            // asks for a new layout, so the comparison measures the text being collapsed.
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((WindowManager) v.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
            if (displaymetrics.heightPixels * SCREEN_SIZE_THRESHOLD < mDescription.getHeight()) {  // if current description is bigger than 80% of the screen notify callback
                mReadLessCallback.onReadLess(mPosition);
            }
        } else {
            // Integer.MAX_VALUE removes the line limit so the whole description can show.
            mDescription.setMaxLines(Integer.MAX_VALUE);
            mReadMore.setText(v.getContext().getString(R.string.read_less));
        }
        // flip whatever state the details view holder is in
        mExpandedState.flipState();
    }

}
