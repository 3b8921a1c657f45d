package com.dorvavia.common.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers for reading streams.
 */
public final class StreamUtil {

    private StreamUtil() {}

    /**
     * Reads until the buffer is full or the stream ends, and returns the number of bytes read. At
     * the end of the stream that is 0, never -1.
     */
    public static int readFully(InputStream inputStream, byte[] buffer) throws IOException {
        // An empty buffer returns 0 without reading.
        int total = 0;

        while (total < buffer.length) {
            // A read may return fewer bytes than asked, so the offset advances by the count and
            // the loop asks for the rest.
            int read = inputStream.read(buffer, total, buffer.length - total);

            if (read < 0) {
                break;
            }

            total += read;
        }

        return total;
    }
}
