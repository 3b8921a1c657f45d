package com.dorvavia.service.cm.api;

/**
 * Exception type used when a particular operation uses an object that does not
 * exist.
 */
public class CMSNotFoundException extends CMSApplicationException {
    private static final long serialVersionUID = -1L;

    public CMSNotFoundException(int firmedUpStatusCode) {
        super(firmedUpStatusCode);
    }

    public CMSNotFoundException(int firmedUpStatusCode, String msg) {
        super(firmedUpStatusCode, msg);
    }

    public CMSNotFoundException(int firmedUpStatusCode, String msg,
            Throwable cause) {
        super(firmedUpStatusCode, msg, cause);
    }

    public CMSNotFoundException(int firmedUpStatusCode, Throwable cause) {
        super(firmedUpStatusCode, cause);
    }

    /**
     * Keeps the not-found type when the exception is serialized. Without this override, the
     * replacement would be a plain CMSApplicationException.
     */
    @Override
    protected CMSApplicationException serializationSafeInstance(int statusCode, String message) {
        return new CMSNotFoundException(statusCode, message);
    }

}
