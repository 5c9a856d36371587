/*
 * Presents a fixed sequence of input streams as one stream, reading each stream to its end before
 * moving to the next. The index field marks the current stream. When that stream reports end of
 * stream, closeCurrent closes it, nulls its slot and advances the index; after the last stream the
 * array reference itself is dropped, and every method treats that as exhaustion. All public reads,
 * skips and close are synchronized on the instance, so calls from different threads don't
 * interleave over that shared position.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class ConcatInputStream extends InputStream {
    public int index = 0;
    public InputStream []streams = null;

    /**
     * Convenience form for exactly two streams; both must be non-null.
     */
    public ConcatInputStream(InputStream first, InputStream second) {
        this(new InputStream[] { first, second });
    }

    public ConcatInputStream(InputStream []streamArray) {
        int num;
        // Each element is checked so later reads never meet a null stream. The array is kept, not
        // copied, so later changes to it by the caller show through. An empty array is accepted
        // and behaves as an already finished stream.
        Assert.checkNotNull("streamArray is not null", streamArray);
        for (num = 0; num < streamArray.length; ++num) {
            Assert.checkNotNull("streamArray[" + num + "] is not null",
                    streamArray[num]);
        }
        Assert.check(true);
        streams = streamArray;
    }

    private InputStream currentStream() {
        InputStream stream;

        stream = null;

        if (streams != null && index < streams.length) {
            stream = streams[index];
        }

        return stream;
    }

    private void closeCurrent() {
        if (streams != null && index < streams.length) {
            try {
                streams[index].close();
            } catch (IOException e) {
                // ignore
            }
            // Nulling the slot releases the finished stream, and index moves on even if close
            // failed.
            streams[index++] = null;
            if (index >= streams.length) {
                streams = null;
            }
        }
    }

    /**
     * Closes every stream not yet consumed and continues past failures. It throws a single
     * IOException only after all of them have been tried, if any failed.
     */
    public synchronized void close() throws IOException{
        if (streams != null) {
            boolean ioExceptionThrown = false;

            while (index < streams.length) {
                try {
                    streams[index].close();
                } catch (IOException ie) {
                    ioExceptionThrown = true;
                }
                ++index;
            }

            streams = null;

            if (ioExceptionThrown) {
                throw new IOException();
            }
        }
    }

    /**
     * Reports only what the current stream has available, not the sum over later streams; returns
     * 0 once all streams are finished.
     */
    public synchronized int available() throws IOException{
        InputStream stream;
        int numBytes;

        numBytes = 0;
        stream = currentStream();

        if (stream != null) {
            numBytes = stream.available();
        }

        return numBytes;
    }

    /**
     * Loops past streams that are already at their end, so -1 comes back only after the last
     * stream ends.
     */
    public synchronized int read() throws IOException{
        for (;;) {
            InputStream stream;
            int returnByte;

            stream = currentStream();
            if (stream == null) {
                return -1;
            }

            returnByte = stream.read();

            if (returnByte != -1) {
                return returnByte;
            }

            closeCurrent();
        }
    }

    public synchronized int read(byte []b, int off, int len) throws IOException{
        int totalBytesRead = 0;

        if (b == null) {
            throw new NullPointerException();
        }

        // A zero length returns 0 before any bounds check, even at end of input.
        if (len == 0) {
            return 0;
        }

        if (off < 0
                || len < 0
                || (off + len) > b.length) {

            throw new ArrayIndexOutOfBoundsException();
        }

        if (streams != null && index < streams.length && len != 0) {
            // Keeps reading until len bytes are filled or all streams end, so one call can span
            // several streams. For example, len 10 with 4 bytes left in the first stream reads 4
            // there and up to 6 from the next.
            while (len > 0) {
                InputStream stream = currentStream();
                int read;

                if (stream == null) {
                    break;
                }

                read = stream.read(b, off, len);

                if (read == -1) {
                    closeCurrent();
                    continue;
                }

                off += read;
                len -= read;

                totalBytesRead += read;
                Assert.check("count >= 0", read >= 0);
            }

            // Returns -1 only when no byte at all was produced; otherwise it returns the count,
            // which may be partial.
            if (totalBytesRead == 0) {
                totalBytesRead = -1;
            }
        } else {
            totalBytesRead = -1;
        }

        return totalBytesRead;
    }

    public synchronized long skip(long n) throws IOException {
        long total;

        total = 0;
        if (streams != null && index < streams.length && n > 0) {
            while (n > 0) {
                InputStream stream;
                long chunkSkipped;

                stream = currentStream();
                if (stream == null) {
                    break;
                }

                chunkSkipped = stream.skip(n);

                Assert.check("count must be >= 0", chunkSkipped >= 0);

                // A zero skip doesn't mean end of stream, so one byte is read to tell the cases
                // apart. A result of -1 moves on to the next stream; otherwise that byte counts as
                // skipped.
                if (chunkSkipped == 0) {
                    if (stream.read() == -1) {
                        closeCurrent();
                        continue;
                    }

                    --n;
                    ++total;
                    continue;
                }

                n -= chunkSkipped;
                total += chunkSkipped;
            }

            Assert.check("result must be >= 0", total >= 0);
        }

        return total;
    }
}
