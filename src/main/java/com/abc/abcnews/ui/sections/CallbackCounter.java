package com.abc.abcnews.ui.sections;

/**
 * Counts down from the initial size, and the caller acts once the count runs out.
 */
public class CallbackCounter {
    private int mSize;

    public CallbackCounter(int size) {
        mSize = size;
    }

    /**
     * Returns true once the number of calls to this function reaches the initial size.
     */
    public boolean shouldRunCallback() {
        // Decrements first, so size 3 turns true on the third call and size 0 on the first; later
        // calls stay true.
        return --mSize <= 0;
    }
}
