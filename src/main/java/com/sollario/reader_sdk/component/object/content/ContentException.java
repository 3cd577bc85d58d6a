/*
 * Error passed to content listeners, carrying a Reason, the TAG of the class that raised it, and
 * the inner exception if there is one.
 */
package com.sollario.reader_sdk.component.object.content;

public class ContentException extends Exception {

    public enum Reason {
        UNKNOWN,
        EXCEPTION,
        INVALID_PAGES,
        INVALID_ARTICLES,
        CACHE_ERROR,
        FETCH_FAILED
    }

    /* Members */

    private final Reason mReason;
    private final String mSource; // Tag Of The Class That Raised It
    private final Exception mInternalException;

    public ContentException(Reason reason) {
        this(reason, null, null);
    }

    public ContentException(Reason reason, String source) {
        this(reason, source, null);
    }

    public ContentException(Reason reason, String source, Exception internal) {
        // The message is the reason's name, and the inner exception becomes the cause. Example:
        // CACHE_ERROR with an SQLiteException gives getMessage() CACHE_ERROR and getCause() that
        // exception.
        super(reason.name(), internal);
        mReason = reason;
        mSource = source;
        mInternalException = internal;
    }

    /* Getters */

    public Reason getReason() {
        return mReason;
    }

    public String getSource() {
        return mSource;
    }

    public Exception getInternalException() {
        return mInternalException;
    }
}
