/*
 * Walks any array, of objects or of primitives, through java.lang.reflect.Array, so one loop
 * handles int[] and String[] alike.
 */
package com.brivero.utils;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Object helpers.
 */
public class ObjectUtils {

    /**
     * Iterates over the elements of any array, primitive ones boxed.
     */
    public static class ArrayIterator implements Iterator<Object> {
        private final Object mArray;
        private final int mLength;
        private int mIndex;

        public ArrayIterator(Object array) {
            mArray = array;
            // Array.getLength throws when the argument isn't an array, so a wrong argument fails
            // here rather than during iteration.
            mLength = Array.getLength(array);
        }

        @Override
        public boolean hasNext() {
            return mIndex < mLength;
        }

        @Override
        public Object next() {
            if (mIndex >= mLength) {
                throw new NoSuchElementException();
            }
            // Array.get boxes primitives; index 0 of new int[]{7} comes back as Integer 7.
            return Array.get(mArray, mIndex++);
        }
    }
}
