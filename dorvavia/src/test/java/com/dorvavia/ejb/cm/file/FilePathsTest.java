/*
 * Checks FilePaths by building a path for each minor and parsing it back: between the major and
 * the commit id, the minor is zero-padded to an even number of digits, written as "c" plus that
 * count, then split into two-digit directories.
 */
package com.dorvavia.ejb.cm.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorvavia.service.cm.standard.StdIdFactory;
import com.dorvavia.service.cm.standard.StdRealContentId;

import org.junit.Test;

public class FilePathsTest {
    private final StdIdFactory _idFactory = new StdIdFactory();

    @Test
    public void buildsAndParsesContentFilePaths() {
        // For example, 0 gives c2/00, 123 gives c4/01/23 and 1234 gives c4/12/34.
        int[] minors = {0, 5, 12, 123, 1234, 12345};
        String[] paths = {"/4/c2/00/9/a/b.png", "/4/c2/05/9/a/b.png", "/4/c2/12/9/a/b.png",
            "/4/c4/01/23/9/a/b.png", "/4/c4/12/34/9/a/b.png", "/4/c6/01/23/45/9/a/b.png"};

        for (int i = 0; i < minors.length; i++) {
            String path = FilePaths.buildContentFilePath(
                new ContentFileIdentifier(new StdRealContentId(4, minors[i], 9), "a/b.png"));
            assertEquals(paths[i], path);

            ContentFileIdentifier parsed = FilePaths.parseContentFilePath(_idFactory, path);
            assertEquals(new StdRealContentId(4, minors[i], 9), parsed.getRealContentId());
            assertEquals("a/b.png", parsed.getPath());
        }

        // A path without a leading slash is still read, and a trailing slash after the commit id
        // gives an empty file path.
        assertEquals("", FilePaths.parseContentFilePath(_idFactory, "4/c2/05/9/").getPath());
    }

    @Test
    public void malformedPartsGiveNull() {
        // Among these, "/4/c4/05/9/a" fails because c4 announces four digits but only one pair
        // follows, and "/4/c2/05/9" fails because nothing follows the commit id.
        String[] malformed = {"/", "/x/c2/05/9/a", "/4/d2/05/9/a", "/4/c/05/9/a", "/4/cx/05/9/a",
            "/4/c2/0x/9/a", "/4/c2/05", "/4/c4/05/9/a", "/4/c2/05x9/a", "/4/c2/05/x/a",
            "/4/c2/05/9"};

        for (String path : malformed) {
            assertNull(path, FilePaths.parseContentFilePath(_idFactory, path));
        }
    }
}
