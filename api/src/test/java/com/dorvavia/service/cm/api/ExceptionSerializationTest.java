/*
 * Checks that the CMS exception types survive Java serialization. roundTrip writes an object with
 * ObjectOutputStream and reads it back. The tests compare type, status code, message, stack trace
 * length and lock info, and follow a cause chain that holds an exception which can't be
 * serialized. The causes in that chain come back as SerializableException objects that keep the
 * original class name and message.
 */
package com.dorvavia.service.cm.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dorvavia.service.cm.api.lock.LockInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import org.junit.Test;

public class ExceptionSerializationTest {

    @SuppressWarnings("unchecked")
    private static <T> T roundTrip(T object) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        // Closing the object stream flushes its buffered block data, so the bytes are complete
        // before they are read back.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }

        try (ObjectInputStream in =
                new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            return (T) in.readObject();
        }
    }

    /**
     * A cause that can't be serialized itself.
     */
    private static class UnserializableCause extends RuntimeException {
        private static final long serialVersionUID = 1L;

        /**
         * A plain Object field makes default serialization of this exception fail. The class is
         * static, so no reference to the test instance is written either.
         */
        @SuppressWarnings("unused")
        private final Object _notSerializable = new Object();

        UnserializableCause(String message, Throwable cause) {
            super(message, cause);
        }
    }

    @Test
    public void exceptionsKeepTypeStatusAndMessage() throws Exception {
        Throwable[] exceptions = {
            new CMSApplicationException(40000, "bad"),
            new CMSNotFoundException(40400, "missing"),
            new CMSSecurityException(40300, "denied"),
            new CMSServerException(50000, "failed"),
            new CMSAssertionFailedException("never"),
            new CMSNotImplementedException(50100, "later"),
            new CMSServiceUnavailableException("busy"),
        };

        for (Throwable exception : exceptions) {
            Throwable copy = roundTrip(exception);

            assertSame(exception.getClass(), copy.getClass());
            assertEquals(((CMSException) exception).getStatusCode(),
                ((CMSException) copy).getStatusCode());
            assertEquals(exception.getMessage(), copy.getMessage());
            // Matching lengths show the stack trace is carried across the round trip.
            assertEquals(exception.getStackTrace().length, copy.getStackTrace().length);
        }

        // The constructor without a status code gives 50200, and status 50301 reads back as
        // permanently unavailable.
        assertEquals(50200, new CMSAssertionFailedException("never").getStatusCode());
        assertTrue(roundTrip(new CMSServiceUnavailableException(50301, "gone"))
            .isPermanentlyUnavailable());
    }

    /**
     * Serializable and static, so it can go through writeObject inside the exception without
     * pulling in the test instance; the timeout 77 identifies it after the round trip.
     */
    private static class Lock implements LockInfo, Serializable {
        private static final long serialVersionUID = 1L;

        public ContentId getLocked() {
            return null;
        }

        public CMSubject getLocker() {
            return null;
        }

        public long getLockTimeoutTime() {
            return 77L;
        }
    }

    @Test
    public void conflictKeepsItsLockInfo() throws Exception {
        CMSConflictException copy = roundTrip(
            new CMSConflictException(40902, new Lock(), "locked", null));

        assertEquals(40902, copy.getStatusCode());
        assertEquals(77L, copy.getLockInfo().getLockTimeoutTime());
        // Without a lock info, the copy's getLockInfo is null.
        assertNull(roundTrip(new CMSConflictException(40900, "plain")).getLockInfo());
    }

    @Test
    public void causeChainArrivesAsSerializableExceptions() throws Exception {
        CMSServerException exception = new CMSServerException(50000, "outer",
            new UnserializableCause("middle", new IOException("inner")));

        Throwable copy = roundTrip(exception);
        // Both the unserializable middle cause and the serializable inner IOException arrive as
        // SerializableException, or these casts would fail, so each cause in the chain is
        // replaced.
        SerializableException middle = (SerializableException) copy.getCause();
        SerializableException inner = (SerializableException) middle.getCause();

        assertEquals(UnserializableCause.class.getName(), middle.getOriginalClassName());
        // toString gives the original class name, a colon and the message; with no message, as
        // further down, it gives only the class name.
        assertEquals(UnserializableCause.class.getName() + ": middle", middle.toString());
        assertEquals("java.io.IOException: inner", inner.toString());
        assertNull(inner.getCause());

        CMSSecurityException security = roundTrip(
            new CMSSecurityException(40300, new IllegalStateException()));
        assertEquals("java.lang.IllegalStateException", security.getCause().toString());
        // After the round trip, the wrapped exception is the same object as the cause.
        assertSame(security.getCause(), security.getWrappedException());
    }
}
