/*
 * Records a throwable's class name, localized message and stack trace in its own fields. safeCause
 * turns a whole cause chain into nested instances, converting the innermost cause first.
 */
package com.dorvavia.service.cm.api;

public class SerializableException extends Exception {
    private static final long serialVersionUID = 1L;
    
    private final String toString;
    
    private final String originalClassName;

    public SerializableException(Throwable t, Throwable cause) {
        super(cause);
        originalClassName = t.getClass().getName();
        
        String message = t.getLocalizedMessage();
        
        if (message != null) {
            // This follows the Throwable.toString layout: an IllegalStateException with message
            // "x" gives "java.lang.IllegalStateException: x".
            toString = originalClassName + ": " + message;
        } else {
            toString = originalClassName;
        }
        
        setStackTrace(t.getStackTrace());
    }
    
    @Override
    public String toString() {
        return toString;
    }

    public String getOriginalClassName() {
        return originalClassName;
    }
    
    /**
     * Wraps the throwable and its whole cause chain in SerializableExceptions.
     * Returns null for a null throwable.
     */
    public static Throwable safeCause(Throwable t) {
        if (t == null) {
            return null;
        }
        else {
            // The cause is converted first, so for A caused by B the result is a copy of A whose
            // cause is a copy of B.
            return new SerializableException(t, safeCause(t.getCause()));
        }
    }
}
