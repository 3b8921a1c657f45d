/*
 * Keeps the principal, public credentials and client id given to the constructor and returns them
 * unchanged; nothing is checked, so any of them may be null.
 */
package com.dorvavia.service.cm.standard;

import com.dorvavia.service.cm.api.CMSubject;

import java.io.Serializable;

/**
 * A caller's identity as StdIdFactory.createCMSubject makes it.
 */
public class StdCMSubject implements CMSubject, Serializable {
    /**
     * Fixed at 1 so that serialized subjects still read back while the three fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    private final String _principal;
    private final String _publicCredentials;
    private final String _clientId;

    public StdCMSubject(String principal, String publicCredentials, String clientId) {
        _principal = principal;
        _publicCredentials = publicCredentials;
        _clientId = clientId;
    }

    public String getPrincipal() {
        return _principal;
    }

    public String getPublicCredentials() {
        return _publicCredentials;
    }

    public String getClientId() {
        return _clientId;
    }
}
