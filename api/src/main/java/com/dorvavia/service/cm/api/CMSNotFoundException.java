/*
 * Application exception for operations on an object that does not exist; serialization writes a
 * replacement of this type with the same status and message.
 */
package com.dorvavia.service.cm.api;

/**
 * Exception type used when a particular operation uses an object that does not
 * exist.
 */
public class CMSNotFoundException extends CMSApplicationException {
    private static final long serialVersionUID = -1L;

    public CMSNotFoundException(int statusCode) {
        super(statusCode);
    }

    public CMSNotFoundException(int statusCode, String msg) {
        super(statusCode, msg);
    }

    public CMSNotFoundException(int statusCode, String msg,
            Throwable cause) {
        super(statusCode, msg, cause);
    }

    public CMSNotFoundException(int statusCode, Throwable cause) {
        super(statusCode, cause);
    }

    /**
     * Without this override the replacement would be a plain CMSApplicationException, and the
     * receiver would lose the not-found type.
     */
    @Override
    protected CMSApplicationException serializationSafeInstance(int statusCode, String message) {
        return new CMSNotFoundException(statusCode, message);
    }

}
