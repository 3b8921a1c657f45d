/*
 * Checked exception that carries an integer status code, with an optional message and cause. When
 * it is serialized, writeReplace asks the overridable serializationSafeInstance for a fresh
 * exception with the same status and message. It then copies the stack trace and a cause filtered
 * through SerializableException.safeCause onto that replacement, so subclasses choose the written
 * type by overriding that one factory.
 */
package com.dorvavia.service.cm.api;

import java.io.ObjectStreamException;

/**
 * Base class for application exceptions in the CM service. Examples of
 * application exceptions are {@link CMSConflictException} and {@link CMSNotFoundException}.
 *
 */
public class CMSApplicationException extends Exception implements CMSException {
    private static final long serialVersionUID = -1L;

    /**
     * Protected and not final, so subclasses can read or change it after construction.
     */
    protected int statusCode;

    public CMSApplicationException(int statusCode) {
        this.statusCode = statusCode;
    }

    public CMSApplicationException(int statusCode, String msg) {
        super(msg);
        this.statusCode = statusCode;
    }

    public CMSApplicationException(int statusCode, String msg, Throwable cause) {
        super(msg);
        this.statusCode = statusCode;
        handleCause(cause);
    }

    public CMSApplicationException(int statusCode, Throwable cause) {
        this.statusCode = statusCode;
        handleCause(cause);
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Overridable hook for the cause-taking constructors; initCause works here only because those
     * constructors never hand the cause to super.
     */
    protected void handleCause(Throwable cause) {
        initCause(cause);
    }

    /**
     * Same as getCause().
     */
    public Throwable getWrappedException() {
        return getCause();
    }

    @SuppressWarnings("deprecation")
    protected Object writeReplace() throws ObjectStreamException {
        Throwable safe = serializationSafeInstance(statusCode, getMessage());

        safe.setStackTrace(getStackTrace());
        // The replacement comes from a constructor without a cause, so this first initCause
        // succeeds; an override that sets a cause would make it throw IllegalStateException.
        safe.initCause(SerializableException.safeCause(getCause()));

        return safe;
    }
    
    protected CMSApplicationException serializationSafeInstance(int statusCode, String message) {
        return new CMSApplicationException(statusCode, getMessage());
    }

}
