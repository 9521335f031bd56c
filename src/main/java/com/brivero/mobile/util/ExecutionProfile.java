package com.brivero.mobile.util;

import com.brivero.utils.PerfUtils;

/**
 * The time an operation and its named steps take, logged when it ends.
 */
public class ExecutionProfile extends PerfUtils.Profile {

    public ExecutionProfile(String name) {
        super(name);
    }

    public void end() {
        close();
    }
}
