/*
 * Times an operation and its named steps, and writes one summary line to the debug log. A
 * Profile's clock starts at construction. start and end bracket each step, and close stops the
 * clock and logs the result, for example "sync: 120 ms, load: 80 ms".
 */
package com.brivero.utils;

import com.brivero.mobile.util.Log;
import com.brivero.mobile.util.LogFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Timing of the steps of an operation, for the log.
 */
public class PerfUtils {
    private static final Log log = LogFactory.getLog(PerfUtils.class);

    /**
     * Times an operation from its creation to close(), and named steps within it.
     */
    public static class Profile {
        private final String mName;
        private final long mStart = System.currentTimeMillis();
        /**
         * Holds the start times of steps not yet ended. end removes the entry, so a step name can
         * be timed again after it ends.
         */
        private final Map<String, Long> mStarts = new HashMap<String, Long>();
        private final StringBuilder mSteps = new StringBuilder();
        private long mEnd;

        public Profile(String name) {
            mName = name;
        }

        public void start(String step) {
            mStarts.put(step, System.currentTimeMillis());
        }

        /**
         * An end with no matching start, or a second end for the same step, adds nothing to the
         * summary.
         */
        public void end(String step) {
            Long start = mStarts.remove(step);
            if (start != null) {
                mSteps.append(", ").append(step).append(": ").append(System.currentTimeMillis() - start).append(" ms");
            }
        }

        public void close() {
            // A zero end time marks an open profile, so a repeated close neither moves the end
            // time nor logs again.
            if (mEnd == 0) {
                mEnd = System.currentTimeMillis();
                log.debug(toString());
            }
        }

        @Override
        public String toString() {
            // Before close, the total runs up to the current time.
            long end = mEnd == 0 ? System.currentTimeMillis() : mEnd;
            return mName + ": " + (end - mStart) + " ms" + mSteps;
        }
    }
}
