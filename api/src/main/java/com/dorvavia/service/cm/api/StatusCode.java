package com.dorvavia.service.cm.api;

/**
 * Defines a number of constants describing different status codes
 * associated with the operations of the <code>CMServer</code> interface.
 *
 * Modelled on http status codes multiplied by 100: 2xxxx codes for OK
 * status, 4xxxx codes for application layer errors, 5xxxx codes for
 * (generic) server errors and 6xxxx for unknown state.
 */
public final class StatusCode
{
	/**
     * Pass trough, mainly useful for independent service provider.
     */	
	public static final int NULL = -1;
	
	/* ---------- OK ----------- */

    /**
     * The request has succeeded.
     */
    public static final int OK = 20000;

    /**
     * The request has been fulfilled and resulted in a new
     * resource being created.
     */
    public static final int CREATED = 20100;

	/* ---------- Application Errors ----------- */
    
    /**
     * The request could not be understood by the server due to malformed syntax.
     */ 
    public static final int BAD_REQUEST = 40000;

    /**
     * Credentials do not meet requirements of authorization.
     */ 
    public static final int UNAUTHORIZED = 40100;

    /**
     * Credentials do not allow access to resource (ACL or similar).
     */ 
    public static final int FORBIDDEN = 40300;

    /**
     * The server has not found anything matching the request URI.
     */
    public static final int NOT_FOUND = 40400;
    
    /**
     * The server has not found anything matching the (content)major.
     */
    public static final int MAJOR_NOT_FOUND = 40401;
    
    /**
     * The server has not found anything matching the (content)minor.
     */
    public static final int MINOR_NOT_FOUND = 40402;
    
    /**
     * The server has not found anything matching the content version.
     */
    public static final int VERSION_NOT_FOUND = 40403;    
	
    /**
     * The server has not found anything matching the view.
     */ 
    public static final int VIEW_NOT_FOUND = 40404;
    
    /**
     * The server has not found anything matching the externa id.
     */ 
    public static final int EXTERNALID_NOT_FOUND = 40405;
    
    /**
     * The server has not found anything matching the file.
     */ 
    public static final int FILE_NOT_FOUND = 40406;

    /**
     * The server has not found any versions.
     */ 
    public static final int NO_VERSIONS = 40407;

    /**
     * The server has not found anything matching the event id.
     */ 
    public static final int EVENT_NOT_FOUND = 40408;

    /**
     * The requested resource is no longer available at the server.
     */ 
    public static final int GONE = 40410;

    /**
     * The request resource is not available.
     */
    public static final int UNAVAILABLE_NOT_FOUND = 40420;
    
    /**
     * Legacy flag indicating current version is never committed.
     */
    public static final int LEGACY_VERSION_NOT_COMMITTED = 40450;
	
    /**
     * The request could not be completed due to a conflict with
     * the current state of the resource.
     */ 
    public static final int CONFLICT = 40900;
    
    /**
     * The request could not be completed due to optimistic lock
     * detected concurrent update conflict.
     */ 
    public static final int CONCURRENT_CONFLICT = 40901;

    /**
     * The request could not be completed due to pessimistic lock
     * detected concurrent lock conflict.
     */ 
    public static final int LOCK_CONFLICT = 40902;

    /**
     * The request could not be completed due to forced insert of
     * entity that already exists.
     */ 
    public static final int KEY_EXISTS_CONFLICT = 40902;

    /**
     * The request could not be completed.
     */ 
    public static final int REMOVE_FAILURE = 40903;

    /**
     * The request could not be completed.
     */ 
    public static final int NOT_FOUND_CONFLICT = 40904;

    /**
     * The request could not be completed due to the resource is involved
     * in intermittent or permanent outage other than server errors.
     */ 
    public static final int UNAVAILABLE_CONFLICT = 40920;
    
    /**
     * The precondition set was not met.
     */ 
    public static final int PRECONDITION_FAILED = 41200;
    
    /* ----------  Server Errors   ----------- */

    /**
     * The server encountered an unexpected condition which prevented it 
     * from fulfilling the request.
     */ 
    public static final int SERVER_ERROR = 50000;

    /**
     * The functionality required to fulfill the request is not 
     * supported by the server.
     */ 
    public static final int NOT_IMPLEMENTED = 50100;

    /**
     * Server error like unhandled casts or un-derivable results.
     */ 
    public static final int ASSERTION_FAILED = 50200;

    /**
     * The server is currently unable to handle the request due to a temporary
     * overloading or maintenance of the server.
     */ 
    public static final int SERVICE_UNAVAILABLE = 50300;

    /**
     * The server is permanently unable to handle the request.
     */ 
    public static final int SERVICE_PERMANENTLY_UNAVAILABLE = 50301;

    /* ----------  Unknown State   ----------- */

    /**
     * Set to indicated 'not known state' e.g. uninitialized objects.
     */ 
    public static final int UNKNOWN = 60000;

    /* ---------- Status Calculation Methods ----------- */

    /**
     * Returns true if status code equals "Success"
     * 
     * @param statusCode Status code.
     * @return True if code means successful completetion.
     */ 
    public static boolean isOk(int statusCode)
    {
        // Each range check tests a numeric band rather than a list of constants, so a new code is
        // classified by its value alone. For example 20100 (CREATED) is OK, and NULL (-1) matches
        // none of the bands.
        return (statusCode >= 20000 && statusCode < 30000);
    }

    /**
     * Returns true if an operation failed due to wrong application
     * semantics.
     * 
     * @param statusCode Status code.
     * @return True if code means application error.
     */ 
    public static boolean isApplicationException(int statusCode)
    {
        // Covers 40000 to 49999, so every not-found and conflict code also counts as an
        // application exception.
        return (statusCode >= 40000 && statusCode < 50000);
    }

    /**
     * Returns true if an operation requested a non-existent entity
     * or method.
     * 
     * @param statusCode Status code.
     * @return True if code means application partial absence.
     */ 
    public static boolean isNotFoundException(int statusCode)
    {
        // The 404xx band includes GONE (40410), UNAVAILABLE_NOT_FOUND (40420) and
        // LEGACY_VERSION_NOT_COMMITTED (40450), as well as the specific not-found codes.
        return (statusCode >= 40400 && statusCode < 40500);
    }

    /**
     * Returns true if an operation failed due to concurrent updates or locks.
     * 
     * @param statusCode Status code.
     * @return True if code means application concurrency conflict detection.
     */ 
    public static boolean isConflictException(int statusCode)
    {
        // The 409xx band. LOCK_CONFLICT and KEY_EXISTS_CONFLICT share the value 40902, so the code
        // alone cannot tell them apart.
        return (statusCode >= 40900 && statusCode < 41000);
    }

    /**
     * Returns true if an operation failed due to internal server error.
     * Used to indicate inability of server side to handle the request.
     * 
     * @param statusCode Status code.
     * @return True if code means server error.
     */ 
    public static boolean isServerException(int statusCode)
    {
        // Both SERVICE_UNAVAILABLE (50300) and 50301 fall in this band, so an unavailable service
        // also counts as a server error.
        return (statusCode >= 50000 && statusCode < 60000);
    }

    /**
     * Returns true if an operation failed due to uninitialized error.
     * Used to indicate unknown status or detection of conflicting (undefined)
     * results.
     * 
     * @param statusCode Status code.
     * @return True if code means uninitialized error.
     */ 
    public static boolean isServerUnknown(int statusCode)
    {
        // UNKNOWN (60000) is the only defined code in this band.
        return (statusCode >= 60000 && statusCode < 70000);
    }

    /**
     * Returns true if an operation failed due to one or more unavailable
     * resources.
     * 
     * @param statusCode Status code.
     * @return True if code means unavialable resource(s).
     */ 
    public static boolean isUnavailableException(int statusCode)
    {
        // Unlike the other checks, this matches exact values across the application and server
        // bands. Any new unavailable-type code must be added here explicitly.
        return (statusCode == SERVICE_PERMANENTLY_UNAVAILABLE ||
                statusCode == SERVICE_UNAVAILABLE ||
                statusCode == UNAVAILABLE_CONFLICT ||
                statusCode == UNAVAILABLE_NOT_FOUND);
    }
    
    /**
     * Holds only constants and static checks, so it is never instantiated.
     */
    private StatusCode()
    {
    }
}
