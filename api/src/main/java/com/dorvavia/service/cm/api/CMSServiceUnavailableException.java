/*
 * Exception signalling that the content service cannot handle a request. Constructors given no
 * status code use the temporary-unavailable code, and a permanent outage is told apart by its
 * status.
 */
package com.dorvavia.service.cm.api;

public class CMSServiceUnavailableException extends CMSServerException
{
    private static final long serialVersionUID = -1L;

    /**
     * Equal to 50300. The message-only, cause-only and message-and-cause constructors use it.
     */
    final static int DEFAULT_STATUS = StatusCode.SERVICE_UNAVAILABLE;

    public CMSServiceUnavailableException(String msg)
    {
        super(DEFAULT_STATUS, msg);
    }

    public CMSServiceUnavailableException(int statusCode)
    {
        super(statusCode);
    }

    public CMSServiceUnavailableException(int statusCode, String msg)
    {
        super(statusCode, msg);
    }

    public CMSServiceUnavailableException(int statusCode, String msg, Throwable cause)
    {
        super(statusCode, msg, cause);
    }

    public CMSServiceUnavailableException(String msg, Throwable cause)
    {
        super(DEFAULT_STATUS, msg, cause);
    }

    public CMSServiceUnavailableException(int statusCode, Throwable cause)
    {
        super(statusCode, cause);
    }

    public CMSServiceUnavailableException(Throwable cause)
    {
        super(DEFAULT_STATUS, cause);
    }

    @Override
    protected CMSServerException serializationSafeInstance(int statusCode, String message)
    {
        // The rebuilt instance keeps only the status and message and drops any cause.
        return new CMSServiceUnavailableException(statusCode, message);
    }

    public boolean isPermanentlyUnavailable()
    {
        // True only for 50301, so an instance built with the default 50300 returns false.
        return getStatusCode() == StatusCode.SERVICE_PERMANENTLY_UNAVAILABLE;
    }
}
