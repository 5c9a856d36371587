/*
 * Holds one request as a name, version and optional payload, and serialises it to a byte stream.
 * The header (action, name, version, payload length) is built lazily on first use and cached until
 * clearHeader is called. openEncodedStream then prefixes a 6-byte frame carrying the total length
 * and the kind. Retry state tracks a doubling delay and a countdown of attempts.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RequestRecord extends BackgroundTask {
	public byte[] header;
	public byte[] payload;
	public EventHandler handler;
	public long retryDelayMs;
	public int retriesLeft;
    public String name;
    public int version;

	/**
	 * Returns the current delay and doubles it for the next call: 2000, 4000, then 8000 ms from
	 * the defaults.
	 */
	public synchronized long nextRetryDelay() {
		long delay = retryDelayMs;
		retryDelayMs *= 2;
		return delay;
	}

	public RequestRecord() {
		retryDelayMs = 2000;
		retriesLeft = 3;
	}

	private void buildHeader() {
        try {
            Assert.log(this);
            ByteArrayOutputStream headerBytes = new ByteArrayOutputStream();

            DataOutputStream dout = new DataOutputStream(headerBytes);

            // Header layout: 2-byte action, then the name as modified UTF-8 behind its 2-byte
            // length, then a 2-byte version, then a 4-byte payload length (0 when there is no
            // payload).
            dout.writeShort(this.action);
            dout.writeUTF(name);
            dout.writeShort(this.version);
            if (payload != null) {
                dout.writeInt(payload.length);
            } else {
                dout.writeInt(0);
            }

            dout.close();
            headerBytes.close();
            
            header = headerBytes.toByteArray();
		} catch (Throwable t) {
			// Any failure, including an IOException from the writes, leaves header unset and is
			// rethrown unchecked.
			throw sneakyThrow(t);
    	}
    }

	public synchronized InputStream openEncodedStream() throws IOException {
		InputStream payloadStream = openPayloadStream();
		int totalLength = getLength();
		byte[] headerBytes;

		ByteArrayOutputStream baos = new ByteArrayOutputStream(6);
		DataOutputStream dos = new DataOutputStream(baos);

		// A 4-byte int plus a 2-byte short make up the 6 bytes checked below and added in
		// encodedLength.
		dos.writeInt(totalLength);
		dos.writeShort(kind);

		dos.close();
		baos.close();

		headerBytes = baos.toByteArray();

		Assert.check(headerBytes.length == 6);

		return new ConcatInputStream(
				new ByteArrayInputStream(headerBytes), payloadStream);
	}

	public synchronized InputStream openPayloadStream() {
		InputStream payloadStream;

		if (header == null) {
			buildHeader();
		}

		if (payload != null) {
			payloadStream = new ConcatInputStream(new ByteArrayInputStream(header),
					new ByteArrayInputStream(payload));
		} else {
			payloadStream = new ByteArrayInputStream(header);
		}

		return payloadStream;
	}

	public synchronized boolean hasRetriesLeft() {
		// Post-decrement: with the default of 3 this answers true three times, then false, and
		// keeps decrementing on every later call.
		return retriesLeft -- > 0;
	}

	public synchronized int encodedLength() throws IOException {
		return 6 + getLength();
	}

	public synchronized int getLength() {
		if (header == null) {
			buildHeader();
		}

		int length = header.length;

		if (payload != null) {
			length += payload.length;
		}

		return length;
	}

	public synchronized void clearHeader() {
		header = null;
	}

	public RequestRecord(String name, short version) {
		this(name, version, null);
	}

	public RequestRecord(String name, short version, byte[] payload) {
		this(false);
		setKind(256);
		this.name = name;
		this.version = version;
		this.payload = payload;
	}

	public RequestRecord(boolean flag) {
		this();
	}

	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets a checked exception pass through callers that don't declare it.
		// The declared return type exists only so callers can write throw in front of the call.
		throw (T) thrown;
	}
}
