package com.dorvavia.cm;

import java.io.Serializable;

/**
 * An id that names a content from outside the repository; the repository translates it to a
 * content id.
 */
public class ExternalContentId implements Serializable {
    /**
     * Fixed serial version, so serialized ids stay readable while the field stays the same.
     */
    private static final long serialVersionUID = 1L;

    private final String _externalId;

    public ExternalContentId(String externalId) {
        _externalId = externalId;
    }

    public String getExternalId() {
        return _externalId;
    }
}
