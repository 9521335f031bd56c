/*
 * Sizes a description and its read-more toggle after layout. On each global layout pass it records
 * the description's line count into the shared ReadMoreState and shows the toggle with click
 * listeners when the text exceeds the allowed lines. It then caps or releases the line limit
 * according to the expanded flag. Without a state object it only applies the cap.
 */
package com.abc.abcnews.ui.listen;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.abc.abcnews.ui.modules.ReadLessCallback;

public class ReadMoreExpandedRunnable implements ViewTreeObserver.OnGlobalLayoutListener {

    private ReadMoreState mExpandedState;
    private TextView mDescription;
    private TextView mReadMore;
    private int mMaxDescriptionLines;
    private boolean mShouldAddClickListenerToDescription;
    private int mPosition;
    private ReadLessCallback mReadLessCallback;

    public ReadMoreExpandedRunnable(ReadMoreState expandedState, TextView description, TextView readMore, int maxDescriptionLines,
                                    boolean shouldAddClickListenerToDescription, int position, ReadLessCallback readLessCallback) {
        mExpandedState = expandedState;
        mDescription = description;
        mReadMore = readMore;
        mMaxDescriptionLines = maxDescriptionLines;
        mShouldAddClickListenerToDescription = shouldAddClickListenerToDescription;
        mPosition = position;
        mReadLessCallback = readLessCallback;
    }

    @Override
    public void onGlobalLayout() {
        if (mExpandedState != null) {
            // Only the first measured count is kept, so once the cap trims the text, later passes
            // still see the full count. With a cap of 3 and 5 measured lines, the toggle stays
            // visible even though only 3 lines show.
            mExpandedState.setLines(mDescription.getLineCount());

            if (mExpandedState.getLines() > mMaxDescriptionLines) {
                mReadMore.setVisibility(View.VISIBLE);
                mReadMore.setOnClickListener(new ListenChannelDetailsClickListener(mDescription, mReadMore, mExpandedState, mMaxDescriptionLines, mPosition, mReadLessCallback));
                if (mShouldAddClickListenerToDescription) {
                    mDescription.setOnClickListener(new ListenChannelDetailsClickListener(mDescription, mReadMore, mExpandedState, mMaxDescriptionLines, mPosition, mReadLessCallback));
                }
            } else {
                mReadMore.setVisibility(View.GONE);
            }

            if (mExpandedState.getIsExpanded()) {
                // Expanded text has no effective line limit.
                mDescription.setMaxLines(Integer.MAX_VALUE);
            } else {
                mDescription.setMaxLines(mMaxDescriptionLines);
            }
        } else {
            mDescription.setMaxLines(mMaxDescriptionLines);
        }
    }
}
