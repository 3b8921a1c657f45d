package com.dorvavia.ejb.cm;

import com.dorvavia.cm.VersionedContentId;
import com.dorvavia.ejb.cm.file.ContentFileIdentifier;
import com.dorvavia.ejb.cm.file.FilePaths;
import com.dorvavia.service.cm.api.IdFactory;
import com.dorvavia.service.cm.api.RealContentId;
import com.dorvavia.service.cm.standard.StdRealContentId;

import java.net.URI;
import java.net.URISyntaxException;

public final class ServiceLegacyUtil {
    
    public static final String FILE_GROUP       = "dorvavia.v9files";
    public static final String DIRECTORY_GROUP  = "dorvavia.v9directories";

    public static final String LEGACY_FILE_SCHEME = "dorvaviaDB";
    public static final String FILE_SCHEME = "pfs";
    public static final String FILE_HOST = "id";

    private ServiceLegacyUtil() {}

    /**
     * The four-argument URI constructor quotes characters that are illegal in a path, such as
     * spaces.
     */
    public static URI createURI(RealContentId rcid, String path) throws URISyntaxException {        
        String fullPath = 
            FilePaths.buildContentFilePath(new ContentFileIdentifier(rcid, stripSlashes(path)));
                
        return new URI(FILE_SCHEME, FILE_HOST, fullPath, null);
    }
    
    public static URI createURI(VersionedContentId vcid, String path) throws URISyntaxException {
        StdRealContentId rcid = new StdRealContentId(vcid.getMajor(), vcid.getMinor(),
            vcid.getVersion());

        return createURI(rcid, path);
    }

    /**
     * Returns null for any other scheme, for pfs with an authority other than id, or when
     * FilePaths rejects the path.
     */
    public static ContentFileIdentifier parseURI(IdFactory idFactory, URI uri) {    
        ContentFileIdentifier cfi = null;

        String scheme = uri.getScheme();
        // URI gives no host for an authority such as 1.2.3, so the authority is read instead.
        String host = uri.getAuthority();
        String path = uri.getPath();
        
        if (FILE_SCHEME.equals(scheme) && FILE_HOST.equals(host)) {
            cfi = FilePaths.parseContentFilePath(idFactory, path);
        } else if (LEGACY_FILE_SCHEME.equals(scheme)) {
            // Legacy URIs carry the content id as the authority; the cast assumes the factory
            // returns a real (versioned) id.
            RealContentId rcid = (RealContentId)idFactory.createContentId(host);
            
            path = stripSlashes(path);

            cfi = new ContentFileIdentifier(rcid, path);
        }
        
        return cfi;
    }
    
    /**
     * Removes all leading and trailing slashes and keeps inner ones: "//a/b/" gives "a/b", while
     * "//" and "" give the empty string because the second loop stops at first.
     */
    private static String stripSlashes(String path) {
        int first = 0;
        int last = path.length() - 1;

        for (; first <= last && path.charAt(first) == '/'; first++) {
            // Do nothing.
        } 

        for (; last >= first && path.charAt(last) == '/'; last--) {
            // Do nothing.
        }
        
        // last pointed at the final kept character; substring needs the index just after it.
        last++;
        
        return path.substring(first, last);
    }
}
