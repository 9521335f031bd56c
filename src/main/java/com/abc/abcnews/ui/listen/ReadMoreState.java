/*
 * Holds a description's expanded flag and its first measured line count. The value -1 marks the
 * count as unmeasured, and setLines only writes while the count is still -1.
 */
package com.abc.abcnews.ui.listen;

import java.io.Serializable;

public class ReadMoreState implements Serializable {

    private static final int INITIAL_NUMBER_OF_LINES = -1;

    private boolean mIsExpanded = false;
    private int mNumberOfLines = INITIAL_NUMBER_OF_LINES;

    public void flipState() {
        mIsExpanded = !mIsExpanded;
    }

    public boolean getIsExpanded() {
        return mIsExpanded;
    }

    public int getLines() {
        return mNumberOfLines;
    }

    public void setLines(int lineCount) {
        if (mNumberOfLines == INITIAL_NUMBER_OF_LINES) {
            mNumberOfLines = lineCount;
        }
    }
}
