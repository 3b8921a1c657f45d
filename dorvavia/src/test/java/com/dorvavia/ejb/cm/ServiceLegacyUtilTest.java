/*
 * Checks ServiceLegacyUtil on URIs: a file URI built for an id and a path uses the pfs scheme with
 * host id and the content file path layout, and parseURI reads it and the legacy dorvaviaDB form
 * back, giving null for other schemes, hosts or bad digits.
 */
package com.dorvavia.ejb.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorvavia.cm.VersionedContentId;
import com.dorvavia.ejb.cm.file.ContentFileIdentifier;
import com.dorvavia.service.cm.standard.StdIdFactory;
import com.dorvavia.service.cm.standard.StdRealContentId;

import java.net.URI;
import org.junit.Test;

public class ServiceLegacyUtilTest {
    private final StdIdFactory _idFactory = new StdIdFactory();

    /**
     * Folds the parsed id and path into one string, or null, so that each case is a single
     * comparison.
     */
    private String parse(String uri) throws Exception {
        ContentFileIdentifier cfi = ServiceLegacyUtil.parseURI(_idFactory, new URI(uri));

        return (cfi == null) ? null
            : _idFactory.createStringRepresentation(cfi.getRealContentId()) + " " + cfi.getPath();
    }

    @Test
    public void createsFileUrisAndParsesThemBack() throws Exception {
        URI uri = ServiceLegacyUtil.createURI(new StdRealContentId(7, 12345, 3), "/images/a b.png/");
        // Minor 12345 is padded to 012345 and written as c6/01/23/45; slashes around the path are
        // dropped and the space becomes %20.
        assertEquals("pfs://id/7/c6/01/23/45/3/images/a%20b.png", uri.toString());
        assertEquals("7.12345.3 images/a b.png", parse(uri.toString()));

        URI versioned = ServiceLegacyUtil.createURI(new VersionedContentId(2, 5, 9), "file.txt");
        // A VersionedContentId is accepted too; minor 5 becomes c2/05.
        assertEquals("pfs://id/2/c2/05/9/file.txt", versioned.toString());
    }

    @Test
    public void parsesLegacyUrisAndRejectsOtherSchemes() throws Exception {
        // The legacy form carries "major.minor.commit" as its authority; doubled and trailing
        // slashes are trimmed from the path, and an empty path gives "".
        assertEquals("1.2.3 dir/file.txt", parse("dorvaviaDB://1.2.3//dir/file.txt/"));
        assertEquals("1.2.3 ", parse("dorvaviaDB://1.2.3/"));
        assertNull(parse("http://id/7/c2/05/3/a.png"));
        assertNull(parse("pfs://other/7/c2/05/3/a.png"));
        // "x5" is not two digits, so the whole URI is rejected.
        assertNull(parse("pfs://id/7/c2/x5/3/a.png"));
    }
}
