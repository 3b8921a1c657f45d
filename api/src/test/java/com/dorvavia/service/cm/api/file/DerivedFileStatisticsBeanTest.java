/*
 * Checks DerivedFileStatisticsBean's generation and timeout counters, and how it reads the
 * in-progress count from a DerivedFileLockHandler set on it.
 */
package com.dorvavia.service.cm.api.file;

import static org.junit.Assert.assertEquals;

import java.net.URI;
import org.junit.Test;

public class DerivedFileStatisticsBeanTest {

    @Test
    public void countsGenerationsAndTimeoutsKeepingLatestAndSlowest() {
        DerivedFileStatisticsBean bean = new DerivedFileStatisticsBean();

        bean.logGeneration("a", 30);
        bean.logGeneration("b", 10);
        bean.logGeneration("c", 30);
        bean.logTimeout("d");
        bean.logTimeout("e");

        assertEquals(3, bean.getNumberOfGeneratedFiles());
        assertEquals("c", bean.getLatestGeneratedFile());
        assertEquals(30, bean.getLatestGenerationTimeMillis());
        // a and c both took 30 and the slowest stays a, so only a strictly longer time replaces
        // it, while the latest is simply the last one logged.
        assertEquals("a", bean.getSlowestGeneratedFile());
        assertEquals(30, bean.getSlowestGenerationTimeMillis());
        assertEquals(2, bean.getNumberOfTimeOuts());
        assertEquals("e", bean.getLatestTimedOut());
    }

    @Test
    public void readsInProgressCountFromLockHandler() throws Exception {
        DerivedFileStatisticsBean bean = new DerivedFileStatisticsBean();
        DerivedFileLockHandler handler = new DerivedFileLockHandler();
        Object lock = handler.transformKeyToLockObject(new URI("pfs://id/1/c2/01/1/x"));
        handler.goAheadAndGenerate(lock);

        // With no lock handler set, the bean reports 0. Once set, it reads the handler on each
        // call, following it from 1 back to 0.
        assertEquals(0, bean.getNumberOfGenerationsInProgress());

        bean.setLockHandler(handler);
        assertEquals(1, bean.getNumberOfGenerationsInProgress());

        handler.generationDone(lock);
        assertEquals(0, bean.getNumberOfGenerationsInProgress());
    }
}
