package com.dorvavia.service.cm.api;

import java.io.ObjectStreamException;

/**
 * Runtime exception carrying a status code.
 */
public class CMSServerException
    extends RuntimeException
    implements CMSException
{
    private static final long serialVersionUID = -1;
    protected int statusCode;

    /**
     * Constructs a new exception with the given status code and no details.
     */
    public CMSServerException (int statusCode)
    {
        this.statusCode = statusCode;
    }

    /**
     * Constructs a new exception with the given status code and
     * the supplied details.
     */
    public CMSServerException (int statusCode, String msg)
    {
        super(msg);
        this.statusCode = statusCode;
    }

    /**
     * Constructs a new exception with the given status code and
     * the supplied details and cause.
     *
     * @param msg the message
     * @param cause the cause
     */
    public CMSServerException (int statusCode, String msg, Throwable cause)
    {
        super(msg);
        this.statusCode = statusCode;
        handleCause(cause);
    }

    /**
     * Constructs a new exception with the given status code and
     * the supplied cause.
     */
    public CMSServerException (int statusCode, Throwable cause)
    {
        this.statusCode = statusCode;
        handleCause(cause);
    }

    /**
     * Returns a status code carried by the exception.
     *
     * @return a status code
     */
    @Override
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Sets the cause for this exception.
     */
    protected void handleCause(Throwable cause)
    {
        initCause(cause);
    }

    /**
     * Returns the cause of this exception.
     */
    public Throwable getWrappedException()
    {
        return getCause();
    }

    /**
     * Serialization writes a fresh instance in place of this one. It keeps the stack trace and
     * passes the cause through SerializableException.safeCause.
     */
    protected Object writeReplace()
        throws ObjectStreamException
    {
        Throwable safe = serializationSafeInstance(statusCode, getMessage());

        safe.setStackTrace(getStackTrace());

        // Calling initCause works because the replacement was built without a cause; initCause may
        // be called only once.
        safe.initCause(SerializableException.safeCause(getCause()));

        return safe;
    }

    /**
     * Subclasses override this so the replacement keeps their own type.
     */
    protected CMSServerException serializationSafeInstance(int statusCode, String message)
    {
        return new CMSServerException(statusCode, getMessage());
    }
}
