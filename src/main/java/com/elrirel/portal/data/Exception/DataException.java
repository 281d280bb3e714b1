/*
 * Checked exception carrying either a message or an underlying cause.
 */
package com.elrirel.portal.data.Exception;

public class DataException extends Exception {
    public DataException(String s) {
        super(s);
    }
    public DataException(Throwable cause) {
        super(cause);
    }
}
