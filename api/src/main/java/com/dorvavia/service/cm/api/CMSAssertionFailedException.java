/*
 * Server exception for states the code treats as impossible. Constructors given no status use
 * StatusCode.ASSERTION_FAILED, and serialization writes a copy of this same type.
 */
package com.dorvavia.service.cm.api;

/**
 * Exception type for situations that should never happen.
 */
public class CMSAssertionFailedException extends CMSServerException {
    private static final long serialVersionUID = -1L;

    static final int DEFAULT_STATUS = StatusCode.ASSERTION_FAILED;

    public CMSAssertionFailedException(String msg) {
        super(DEFAULT_STATUS, msg);
    }

    public CMSAssertionFailedException(int statusCode) {
        super(statusCode);
    }

    public CMSAssertionFailedException(int statusCode, String msg) {
        super(statusCode, msg);
    }

    public CMSAssertionFailedException(int statusCode, String msg,
            Throwable cause) {
        super(statusCode, msg, cause);
    }

    public CMSAssertionFailedException(String msg, Throwable cause) {
        super(DEFAULT_STATUS, msg, cause);
    }

    public CMSAssertionFailedException(int statusCode, Throwable cause) {
        super(statusCode, cause);
    }

    /**
     * Keeps the written type, so a receiver can still catch this exception specifically; it copies
     * the actual status, which need not be the default.
     */
    @Override
    protected CMSServerException serializationSafeInstance(int statusCode, String message) {
        return new CMSAssertionFailedException(statusCode, message);
    }

}
