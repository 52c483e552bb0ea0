/*
 * Immutable request outcome: a flag and the exception behind it, which may be null even when the
 * flag is set.
 */
package com.syvitia.sdk.error;

/**
 * The outcome of a request: whether an error occurred, and the exception behind it if any.
 */
public class IGGError {

    private final boolean occurred;
    private final Exception exception;

    public IGGError(boolean occurred, Exception exception) {
        this.occurred = occurred;
        this.exception = exception;
    }

    public static IGGError businessError(Exception exception) {
        return new IGGError(true, exception);
    }

    public boolean isOccurred() {
        return occurred;
    }

    @Override
    public String toString() {
        // A non-2xx reply from IGGService sets the flag with no exception, which prints as "error:
        // null".
        return occurred ? "error: " + exception : "no error";
    }
}
