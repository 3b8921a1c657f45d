/*
 * Checks the block framing that CMSObjectWriter.writeBlockByteStream puts on an input stream. Each
 * block is an int length followed by that many stream bytes, and a last block with a negated or
 * zero length ends the frame. The helper writes a counting byte pattern through a stream that
 * gives at most 7 bytes a read. It reads the frame back, checks that every byte arrives in order,
 * and returns the block lengths for the tests to compare.
 */
package com.dorvavia.service.cm.api;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import org.junit.Test;

public class BlockByteStreamTest {

    /**
     * Frames a stream of the given length and returns the block lengths as written, checking
     * that the bytes after each length are the stream's own.
     */
    private static String frame(int streamLength, int blockSize, long chunkSize)
            throws IOException {
        // Byte i holds (byte) i, so the reader can match each byte against one running position
        // across all blocks; from 256 on the values wrap.
        byte[] data = new byte[streamLength];

        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream hands out at most 7 bytes a read, so each block takes several reads.
        InputStream trickle = new FilterInputStream(new ByteArrayInputStream(data)) {
            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                return super.read(buffer, offset, Math.min(length, 7));
            }
        };
        // Because 1020 is not a multiple of 7, full-size blocks show that the writer gathers
        // several short reads into one block rather than framing each read.
        CMSObjectWriter.writeBlockByteStream(trickle, blockSize, chunkSize,
            new DataOutputStream(bytes));

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        StringBuilder lengths = new StringBuilder();
        int position = 0;
        int length;

        // A length of zero or below marks the last block, but its absolute value is still read, so
        // -460 means 460 more bytes.
        do {
            length = in.readInt();
            lengths.append(length).append(' ');

            for (int i = 0; i < Math.abs(length); i++) {
                assertEquals((byte) position++, in.readByte());
            }
        } while (length > 0);

        // Nothing may follow the last block, so when a chunk limit stops early, the stream bytes
        // past it are not written.
        assertEquals(0, in.available());
        return lengths.toString().trim();
    }

    @Test
    public void framesStreamsInBlocksWithANegatedLastBlock() throws IOException {
        // 2500 = 1020 + 1020 + 460. When the stream ends exactly on a block boundary, as at 2040,
        // a zero-length block closes the frame.
        assertEquals("1020 1020 -460", frame(2500, 1020, Long.MAX_VALUE));
        assertEquals("1020 1020 0", frame(2040, 1020, Long.MAX_VALUE));
        assertEquals("-10", frame(10, 1020, Long.MAX_VALUE));
    }

    @Test
    public void chunkLimitStopsEarly() throws IOException {
        // The chunk size caps the total: 3000 - 2040 leaves a last block of 960, and a cap of 500,
        // below one block, gives a single -500.
        assertEquals("1020 1020 -960", frame(5000, 1020, 3000));
        assertEquals("-500", frame(5000, 1020, 500));
    }

    @Test
    public void defaultBlockSizeIs1020() throws IOException {
        // The overload without sizes uses blocks of 1020, so 1500 bytes split into 1020 and a last
        // block of -480.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CMSObjectWriter.writeBlockByteStream(new ByteArrayInputStream(new byte[1500]),
            new DataOutputStream(bytes));

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals(1020, in.readInt());
        in.skipBytes(1020);
        assertEquals(-480, in.readInt());
    }
}
