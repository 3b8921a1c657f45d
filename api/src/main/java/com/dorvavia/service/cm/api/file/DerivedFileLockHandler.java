package com.dorvavia.service.cm.api.file;

import com.dorvavia.common.collections.WeakReferencePool;

import java.net.URI;
import java.util.HashSet;
import java.util.Set;

/**
 * Bean that holds responsibility for generating lock objects based on a URI
 * key. This is used to effectively synchronize multiple threads that tries
 * to generate a file to the same URI target, thereby potentially colliding
 * with each other.
 *
 */
public class DerivedFileLockHandler {
    /**
     * The pool to hold the lock objects.
     */
    private final WeakReferencePool _uriLocks = new WeakReferencePool();
    /**
     * Set holding the keys for which a generation process is in process.
     */
    private final Set<Object> _generationInProgress = new HashSet<Object>();

    /**
     * Returns the number of generations currently in progress.
     *
     * @return the number of generations currently in progress.
     */
    public int getNumberOfGenerationsInProgress() {
        // The count is read under the same monitor that add and remove use, so it never sees a
        // half-updated set.
        synchronized (_generationInProgress) {
            return _generationInProgress.size();
        }
    }

    /**
     * Transforms a URI to a lock object. This lock object can thereby be used
     * for synchronization.
     *
     * @param keyURI the URI for which the lock object should be generated for.
     * @return an object that can be used for synchronization purposes based on the URI key.
     */
    public Object transformKeyToLockObject(URI keyURI) {
        // The same URI yields the same object only while some caller still holds a strong
        // reference to it, since the pool keeps lock objects weakly.
        return _uriLocks.get(keyURI);
    }

    /**
     * Tests if a generation has started just to prevent that a second
     * generation process is in progress for the same URI.
     *
     * @param lockObject an object returned from the key transformation operation.
     * @return true if the caller should go ahead and generate an object while locking on the lock object.
     */
    public boolean goAheadAndGenerate(Object lockObject) {
        // Holding the set's monitor makes check-and-insert atomic. Of two callers with the same
        // lock object, exactly one gets true and the other should wait.
        synchronized(_generationInProgress) {
            return _generationInProgress.add(lockObject);
        }
    }

    /**
     * Puts the caller in wait mode until the generation process has finished.
     * A generation might be stuck for some reason and this method therefore
     * limits the wait time using a timeout value. The actual work does not
     * stop just because of timing out.
     *
     * @param lockObject an object returned from the key transformation operation.
     * @param maxTimeOutMillis the maximum wait time in milliseconds before the method should return.
     */
    public void waitForGenerationDone(Object lockObject,
            long maxTimeOutMillis) {
        // A huge timeout can overflow this sum into a negative deadline. The loop then never runs
        // and the call returns at once.
        long maxWaitTime = System.currentTimeMillis() + maxTimeOutMillis;

        // Waiting requires owning the lock object's monitor. generationDone notifies while holding
        // the same monitor, so a notify cannot slip in between the set check and the wait.
        synchronized (lockObject)
        {
            // The loop guards against spurious wakeups by rechecking the set after every wait.
            while (System.currentTimeMillis() < maxWaitTime)
            {

                // Check if we are still generating
                synchronized (_generationInProgress) {
                    if (!_generationInProgress.contains(lockObject)) {
                        return;
                    }
                }

                // Calculate remaining timeout
                long waitTimeLeft = maxWaitTime - System.currentTimeMillis();
                // A zero argument to wait would mean waiting forever, so an exhausted deadline
                // must return here instead.
                if (waitTimeLeft <= 0) {
                    return;
                }

                try {
                    lockObject.wait(waitTimeLeft);
                } catch (InterruptedException e) {
                    // Stop waiting when interrupted, keeping the interrupt flag set for the caller
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * Releases all threads that waits for a generation to be done for the
     * specified lock object.
     *
     * @param lockObject an object returned from the key transformation operation.
     */
    public void generationDone(Object lockObject) {
        // A null lock object is ignored, so callers may call this unconditionally in cleanup.
        if (lockObject == null)
            return;

        // The order is lock object first, then the set, the same as in waitForGenerationDone, so
        // the two never deadlock. Waiters wake only after this block releases the monitor, by
        // which time the entry is already removed.
        synchronized (lockObject) {
            lockObject.notifyAll();

            // Remove from set
            synchronized (_generationInProgress) {
                _generationInProgress.remove(lockObject);
            }
        }
    }
}
