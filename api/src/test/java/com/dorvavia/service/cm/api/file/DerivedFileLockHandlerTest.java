/*
 * Checks how DerivedFileLockHandler coordinates derived file generation. Equal URIs map to one
 * lock object, and only the first caller per lock is told to generate. Others wait on the lock
 * until generationDone or their timeout, and the in-progress count follows.
 */
package com.dorvavia.service.cm.api.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import org.junit.Test;

public class DerivedFileLockHandlerTest {
    private final DerivedFileLockHandler _handler = new DerivedFileLockHandler();

    @Test
    public void oneGeneratorPerUriAndWaiterReleasedByGenerationDone() throws Exception {
        Object lock = _handler.transformKeyToLockObject(new URI("pfs://id/1/c2/05/3/thumb.png"));

        // Two separately built but equal URIs give the same lock object, and another file name
        // gives a different one.
        assertSame(lock, _handler.transformKeyToLockObject(new URI("pfs://id/1/c2/05/3/thumb.png")));
        assertNotSame(lock, _handler.transformKeyToLockObject(new URI("pfs://id/1/c2/05/3/big.png")));

        assertTrue(_handler.goAheadAndGenerate(lock));
        assertFalse(_handler.goAheadAndGenerate(lock));
        assertEquals(1, _handler.getNumberOfGenerationsInProgress());

        long start = System.currentTimeMillis();
        Thread waiter = new Thread(() -> _handler.waitForGenerationDone(lock, 60000));
        waiter.start();

        // Polling until the waiter is in a timed wait makes sure generationDone comes after the
        // waiter has started waiting, so the wake-up is what ends the wait. The loop gives up
        // after 10 seconds.
        while (waiter.getState() != Thread.State.TIMED_WAITING
                && System.currentTimeMillis() - start < 10000) {
            Thread.sleep(5);
        }

        _handler.generationDone(lock);
        waiter.join(10000);

        assertFalse("waiter still waiting", waiter.isAlive());
        // This is well under the waiter's 60 second timeout, so it was woken rather than timed
        // out.
        assertTrue(System.currentTimeMillis() - start < 30000);
        assertEquals(0, _handler.getNumberOfGenerationsInProgress());
        assertTrue(_handler.goAheadAndGenerate(lock));
    }

    @Test
    public void waiterGivesUpAtItsTimeout() throws Exception {
        Object lock = _handler.transformKeyToLockObject(new URI("pfs://id/2/c2/01/1/a.png"));
        _handler.goAheadAndGenerate(lock);

        long start = System.currentTimeMillis();
        _handler.waitForGenerationDone(lock, 100);
        long waited = System.currentTimeMillis() - start;

        assertTrue("waited " + waited, waited >= 100 && waited < 5000);
        // A timeout ends only the wait: the generation still counts as in progress, and
        // generationDone with null changes nothing.
        assertEquals(1, _handler.getNumberOfGenerationsInProgress());

        _handler.generationDone(null);
        assertEquals(1, _handler.getNumberOfGenerationsInProgress());
    }
}
