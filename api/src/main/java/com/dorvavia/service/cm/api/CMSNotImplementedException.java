package com.dorvavia.service.cm.api;

/**
 * Exception type that can be thrown when a certain API operation is not
 * implemented on a particular server.
 */
public class CMSNotImplementedException extends CMSServerException {
    private static final long serialVersionUID = -1L;

    public CMSNotImplementedException(int statusCode) {
        super(statusCode);
    }

    public CMSNotImplementedException(int statusCode, String msg) {
        super(statusCode, msg);
    }

    public CMSNotImplementedException(int statusCode, String msg,
            Throwable cause) {
        super(statusCode, msg, cause);
    }

    public CMSNotImplementedException(int statusCode, Throwable cause) {
        super(statusCode, cause);
    }

    /**
     * Keeps the not-implemented type when the exception is serialized. Without this override, the
     * replacement would be built by the parent server exception class.
     */
    @Override
    protected CMSServerException serializationSafeInstance(int statusCode, String message) {
        return new CMSNotImplementedException(statusCode, message);
    }
}
