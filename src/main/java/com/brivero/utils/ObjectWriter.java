package com.brivero.utils;

/**
 * Writes objects of some kind readably into a log line (see StrUtils.appendObject).
 */
public interface ObjectWriter {
    public boolean canWrite(Object object);

    /**
     * Appends the object to sb, stopping once sb holds maxlength characters.
     */
    public void write(StringBuilder sb, Object object, int maxlength);
}
