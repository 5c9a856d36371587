/*
 * Limits reads from a source stream to a fixed byte count and can hand the rest of that section to
 * a background filler. Callers read directly through read until fillBuffer starts, after which
 * every read is served from an HttpRequestTask ring buffer that fillBuffer feeds from the source.
 * The lock object and the finished flag let another thread block in waitFinished until the section
 * is used up, ends early or fails. close reads out whatever is left, so the source ends up
 * positioned past the section.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class CappedInputStream extends InputStream
{
    public InputStream source;

    /**
     * Bytes still owed from the source; once a ring buffer exists only fillBuffer changes it.
     */
    public int remaining;

    public HttpRequestTask buffer;

    /**
     * Set once, under lock, when the last byte is taken, the source hits EOF or an IOException
     * occurs.
     */
    public volatile boolean finished;

    public Object lock;

    public final synchronized void close() throws IOException
    {
        super.close();
        // Reading to -1 consumes the unread part of the section, so closing never leaves those
        // bytes in the source.
        do
        {
            if (read() < 0)
            {
                break;
            }
        }
        while (true);
    }

    private void markFinished()
    {
        synchronized (lock)
        {
            if (!finished)
            {
                finished = true;
                lock.notifyAll();
            }
        }
    }

    public final void waitFinished()
    {
        synchronized (lock)
        {
            while (!finished)
            {
                try
                {
                    lock.wait();
                }
                catch (InterruptedException ignored) { }
            }
        }
    }

    public CappedInputStream(InputStream source, int remaining)
    {
        lock = new Object();
        this.source = source;
        this.remaining = remaining;
    }

    public final synchronized int read() throws IOException
    {
        // Once fillBuffer has started, the ring buffer owns the remaining bytes, and reading the
        // source here as well would interleave with it.
        if (buffer != null)
        {
            return buffer.read();
        }
        if (remaining <= 0)
        {
            return -1;
        }

        try
        {
            int b = source.read();
            // Decrementing to zero marks the section finished on its last byte: with remaining 1,
            // the byte is returned and waiters are released at once rather than on the next read.
            if (b < 0 || --remaining == 0)
            {
                markFinished();
            }
            return b;
        }
        catch (IOException e)
        {
            markFinished();
            throw e;
        }
    }

    // The bytes left in the section; once handed to the ring buffer, none are promised.
    public final int available()
    {
        return buffer == null ? remaining : 0;
    }

    public final void fillBuffer()
    {
        // Only the setup runs under this monitor. The copy loop runs outside it so a reader
        // blocked in the synchronized read can keep draining the ring buffer; otherwise a full
        // buffer would never empty.
        synchronized (this)
        {
            if (remaining == 0 || buffer != null)
            {
                return;
            }

            // Caps the buffer at 64 KiB: remaining 100000 gives a 65536-byte buffer, and remaining
            // 300 gives 300.
            int bufferSize = Math.min(65536, remaining);
            buffer = new HttpRequestTask(bufferSize);
        }

        byte data[] = new byte[1024];
        try
        {
            do
            {
                if (remaining <= 0)
                {
                    break;
                }

                int readLength = -1;
                if (remaining > 0)
                {
                    try
                    {
                        readLength = source.read(data, 0, Math.min(data.length, remaining));
                        if (readLength > 0)
                        {
                            remaining -= readLength;
                        }
                        if (readLength <= 0 || remaining == 0)
                        {
                            markFinished();
                        }
                    }
                    catch (IOException e)
                    {
                        markFinished();
                        throw e;
                    }
                }

                if (readLength <= 0)
                {
                    // A source that ends short raises an exception so the loop exits; the
                    // exception is swallowed below.
                    throw new IOException("Premature EOF");
                }
                buffer.write(data, readLength);
            }
            while (true);
        }
        catch (IOException ignored) { } 
        finally
        {
            // Closing the ring buffer lets a blocked reader get -1 after the stored bytes, whether
            // the loop ended normally or by error.
            buffer.markClosed();
        }
    }
}
