package com.dorvavia.service.cm.api;

/**
 * Interface for utility wrapper providing subjects from raw
 * credentials.
 *
 */
public interface SecurityService
{
    /**
     * Get a <code>CMSSubject</code> object based on supplied identifiers.
     *
     * @param principal Identity of the caller
     * @param rawCredentials Credentials to verify the identity
     * @param clientId Optional untrusted information about
     * the request origin e.g. type of caller, gateway id or similar
     */
    public CMSubject getCMSubject(String principal,
                                  String rawCredentials, String clientId)
        throws CMSServerException;
    
    /**
     * Verify a <code>CMSSubject</code> agains server and return
     * a possible server modified copy. This operation will be more
     * expensive than the string variant and should be called once
     * instead of on every operation.
     *
     * @param csub The original subject
     */
    public CMSubject getCMSubject(CMSubject csub) throws CMSServerException;
}
