/*
 * Application exception for conflicting client input that may carry the LockInfo of the
 * conflicting lock and keeps that lock through serialization.
 */
package com.dorvavia.service.cm.api;

import com.dorvavia.service.cm.api.lock.LockInfo;

/**
 * Exception type used when the client provides conflicting and/or
 * incompatible information. It may carry the {@link LockInfo} of
 * the conflicting lock.
 */
public class CMSConflictException extends CMSApplicationException {
    private static final long serialVersionUID = -1L;

    /**
     * Null unless set by the four-argument constructor or by the serialization copy below.
     */
    private LockInfo _lockInfo;

    public CMSConflictException(int statusCode) {
        super(statusCode);
    }

    public CMSConflictException(int statusCode, String msg) {
        super(statusCode, msg);
    }

    public CMSConflictException(int statusCode, String msg,
            Throwable cause) {
        super(statusCode, msg, cause);
    }

    public CMSConflictException(int statusCode, Throwable cause) {
        super(statusCode, cause);
    }

    public CMSConflictException(int statusCode, LockInfo lockInfo,
            String message, Throwable cause) {
        this(statusCode, message, cause);
        _lockInfo = lockInfo;
    }

    public LockInfo getLockInfo() {
        return _lockInfo;
    }

    /**
     * Copies the reference rather than a clone, so this same LockInfo is written with the
     * exception and, as a non-transient field, must itself be serializable.
     */
    @Override
    protected CMSApplicationException serializationSafeInstance(
            int statusCode, String message) {
        CMSConflictException exception =
            new CMSConflictException(statusCode, message);
        exception._lockInfo = getLockInfo();
        return exception;
    }


}
