/*
 * Expects the external id to be "p.adapterId:", the adapter number, a colon and the adapter's
 * content id, and expects parsing to keep colons inside that content id intact.
 */
package com.dorvavia.cm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AdapterExternalContentIdTest {

    @Test
    public void makesAndParsesAdapterIdsHoldingColons() {
        AdapterExternalContentId id = new AdapterExternalContentId(7, "feed:item:42");
        assertEquals("p.adapterId:7:feed:item:42", id.getExternalId());

        AdapterExternalContentId parsed = AdapterExternalContentId.fromExternalId(id.getExternalId());
        assertEquals("feed:item:42", parsed.getAdapterContentId());
        assertEquals(id.getExternalId(), parsed.getExternalId());
    }
}
