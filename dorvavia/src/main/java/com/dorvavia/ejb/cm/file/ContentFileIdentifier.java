/*
 * Holds a real content id together with a file path relative to that content, as produced by
 * parsing and consumed when building paths.
 */
package com.dorvavia.ejb.cm.file;

import com.dorvavia.service.cm.api.RealContentId;

public class ContentFileIdentifier {

    private final RealContentId _rcid;
    private final String _path;

    public ContentFileIdentifier(RealContentId rcid, String path) {
        _rcid = rcid;
        _path = path;
    }

    public RealContentId getRealContentId() {
        return _rcid; 
    }

    public String getPath() {
        return _path;
    }
}
