package com.dorvavia.service.cm.api;

/**
 * Interface for utility wrappers that holds information needed in operations
 * regarding caller identity.
 */
public interface CMSubject
{
    /**
     * Get principal i.e. identity/username of caller.
     * May be empty but not null for an anonymous caller.
     */
    public String getPrincipal();
    
    /**
     * Get public credentials e.g. password of caller.
     * Depending on transport this information may be encrypted or
     * hashed and is not valid in it's own.
     * May be empty but not null.
     * An anonymous caller may provide an empty string.
     */
    public String getPublicCredentials();
    
    /**
     * Get calling client id e.g. proxy id or typeof client.
     * May be null but not empty.
     */
    public String getClientId();

}
