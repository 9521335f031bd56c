package com.brivero.change;

/**
 * A change made in steps: prepare() before it, then commit() when it worked or abort() to undo
 * it. An observer is a Transaction too: handleChange hears of each committed change.
 */
public class Transaction {

    public void prepare() {
    }

    public void commit() {
    }

    public void abort() {
    }

    /**
     * Called with the change's data (null for a reset) once a change is committed.
     */
    protected void handleChange(Object data) {
    }

    /**
     * Lets an observed object tell this observer of a change.
     */
    public void notifyChange(Object data) {
        handleChange(data);
    }
}
