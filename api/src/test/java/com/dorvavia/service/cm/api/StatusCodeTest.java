/*
 * Checks how StatusCode sorts a code into bands. It turns each predicate that holds into a letter
 * and compares the resulting strings.
 */
package com.dorvavia.service.cm.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StatusCodeTest {

    /**
     * The bands that a code falls in, as the letters o(k), a(pplication), n(ot found),
     * c(onflict), s(erver), u(nknown) and the unavailable mark !.
     */
    private static String bands(int code) {
        return (StatusCode.isOk(code) ? "o" : "")
            + (StatusCode.isApplicationException(code) ? "a" : "")
            + (StatusCode.isNotFoundException(code) ? "n" : "")
            + (StatusCode.isConflictException(code) ? "c" : "")
            + (StatusCode.isServerException(code) ? "s" : "")
            + (StatusCode.isServerUnknown(code) ? "u" : "")
            + (StatusCode.isUnavailableException(code) ? "!" : "");
    }

    @Test
    public void classifiesCodesIntoBands() {
        assertEquals("", bands(StatusCode.NULL));
        assertEquals("o", bands(StatusCode.OK));
        assertEquals("o", bands(StatusCode.CREATED));
        assertEquals("", bands(30000));
        assertEquals("a", bands(StatusCode.BAD_REQUEST));
        // Not-found and conflict codes are also application codes, while 40500 is an application
        // code only; 30000 and 70000 fall in no band.
        assertEquals("an", bands(StatusCode.NOT_FOUND));
        assertEquals("an", bands(StatusCode.LEGACY_VERSION_NOT_COMMITTED));
        assertEquals("a", bands(40500));
        assertEquals("ac", bands(StatusCode.LOCK_CONFLICT));
        assertEquals("a", bands(StatusCode.PRECONDITION_FAILED));
        assertEquals("s", bands(StatusCode.SERVER_ERROR));
        // UNKNOWN forms its own band and is not counted as a server code.
        assertEquals("u", bands(StatusCode.UNKNOWN));
        assertEquals("", bands(70000));
    }

    @Test
    public void unavailableCodesSpanBands() {
        // The unavailable mark is added on top of a band, application or server alike; 50302 is a
        // server code without it.
        assertEquals("an!", bands(StatusCode.UNAVAILABLE_NOT_FOUND));
        assertEquals("ac!", bands(StatusCode.UNAVAILABLE_CONFLICT));
        assertEquals("s!", bands(StatusCode.SERVICE_UNAVAILABLE));
        assertEquals("s!", bands(StatusCode.SERVICE_PERMANENTLY_UNAVAILABLE));
        assertEquals("s", bands(50302));
    }
}
