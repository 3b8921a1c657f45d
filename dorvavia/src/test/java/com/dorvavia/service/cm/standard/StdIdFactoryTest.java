/*
 * Unit tests for StdIdFactory and the standard id classes. They check that dotted strings parse
 * into plain or real content ids and print back unchanged, and that malformed or undefined input
 * yields null. They also check that sorting, compareTo, equals and hashCode read major and minor
 * as unsigned 32-bit values, with the version ordering real ids that share them.
 */
package com.dorvavia.service.cm.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvavia.service.cm.api.ContentId;
import com.dorvavia.service.cm.api.RealContentId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

public class StdIdFactoryTest {
    private final StdIdFactory _idFactory = new StdIdFactory();

    @Test
    public void stringFormRoundTrips() {
        ContentId plain = _idFactory.createContentId("7.12");
        assertEquals(new StdContentId(7, 12), plain);
        assertEquals("7.12", _idFactory.createStringRepresentation(plain));

        RealContentId real = (RealContentId) _idFactory.createContentId("7.12.300");
        assertEquals(new StdRealContentId(7, 12, 300), real);
        assertEquals("7.12.300", _idFactory.createStringRepresentation(real));
        // A major of -2 prints as 4294967294, which is 2^32 - 2, so the string form reads the int
        // as unsigned.
        assertEquals("4294967294.1",
            _idFactory.createStringRepresentation(_idFactory.createContentId(-2, 1)));

        // Each case has too few or too many parts, a non-numeric or empty part, or is empty, and
        // each must give null rather than throw.
        for (String malformed : new String[] {"7", "7.x", "7.12.300.1", "7..1", ""}) {
            assertNull(malformed, _idFactory.createContentId(malformed));
        }

        // Null also comes back for the undefined major and, on the next line, for a negative
        // version.
        assertNull(_idFactory.createContentId(ContentId.UNDEFINED_MAJOR, 1));
        assertNull(_idFactory.createRealContentId(7, 12, -1));
    }

    @Test
    public void idsOrderAndCompareAsTheDocsSay() {
        List<ContentId> ids = new ArrayList<ContentId>(Arrays.asList(
            new StdContentId(-2, 0), new StdRealContentId(1, 5, 2), new StdContentId(1, -1),
            new StdRealContentId(1, 5, 1), new StdContentId(0, 9)));
        Collections.sort(ids);
        // The minor -1 sorts as 4294967295, after 1.5.x, and 1.5.1 precedes 1.5.2.
        assertEquals("[0.9, 1.5.1, 1.5.2, 1.4294967295, 4294967294.0]", ids.toString());

        RealContentId real = new StdRealContentId(1, 5, 2);
        // Against a plain id the version is ignored, so 1.5.2 compares equal to 1.5.
        assertEquals(0, real.compareTo(new StdContentId(1, 5)));
        assertEquals(real.getContentId(), new StdContentId(real));
        assertEquals(new StdContentId(real).hashCode(), new StdContentId(1, 5).hashCode());
        assertNotEquals(real, new StdRealContentId(1, 5, 3));
        // getContentId keeps a real id as a real id rather than dropping its version.
        assertTrue(_idFactory.getContentId(real) instanceof RealContentId);
    }
}
