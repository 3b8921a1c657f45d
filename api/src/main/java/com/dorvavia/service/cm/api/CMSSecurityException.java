/*
 * Status-coded exception subtype whose four constructors all pass their arguments straight to
 * CMSApplicationException.
 */
package com.dorvavia.service.cm.api;

public class CMSSecurityException extends CMSApplicationException
{
    private static final long serialVersionUID = -1;

    public CMSSecurityException(int statusCode)
    {
        super(statusCode);
    }

    public CMSSecurityException(int statusCode, String msg)
    {
        super(statusCode, msg);
    }

    public CMSSecurityException(int statusCode, String msg, Throwable cause)
    {
        super(statusCode, msg, cause);
    }

    public CMSSecurityException(int statusCode, Throwable cause)
    {
        super(statusCode, cause);
    }

    /**
     * Returns a new CMSSecurityException built from only the status code and message, so the
     * substitute keeps this subtype.
     */
    @Override
    protected CMSApplicationException serializationSafeInstance(int statusCode, String message)
    {
        return new CMSSecurityException(statusCode, message);
    }
}
