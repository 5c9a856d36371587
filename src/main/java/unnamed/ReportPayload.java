/*
 * Report record of kind 1 whose bytes are an 8-byte header (short 1, int body length, short kind)
 * followed by a body holding the comma-joined descriptor, the install id and the label. encode()
 * builds these bytes on demand, and both encodedLength() and openEncodedStream() go through it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ReportPayload extends RequestRecord {

	private String descriptor;

	private String label;

	private byte[] cachedBytes;

	public ReportPayload(String appVersion, String platformId,
			String distributionChannel, String midletVersion, String label) {

		// The descriptor joins its fields with commas in this order, ending with the normalized
		// device locale.
		String lang = AppState.normalizeLanguage(System.getProperty("microedition.locale"));
		this.setKind(1);
		this.descriptor = appVersion + "," + platformId + ","
				+ distributionChannel + "," + midletVersion + "," + lang;
		this.label = label;
	}

	public final int encodedLength() throws IOException {
		return this.encode().length;
	}

	public final long nextRetryDelay() {
		throw new RuntimeException();
	}

	public final boolean hasRetriesLeft() {
		throw new RuntimeException();
	}

	public final InputStream openEncodedStream() throws IOException {
		return new ByteArrayInputStream(this.encode());
	}

	public final void clearHeader() {
	}

	private byte[] encode() throws IOException {
		byte[] data;
		synchronized (this) {
			data = this.cachedBytes;
		}
		// Building happens outside the lock; only reading and storing the cache is synchronized.
		// If another thread stored bytes first, its copy is returned so every caller gets the same
		// array.
		if (data == null) {
			long id = AppState.getInstallId();

			// Build body
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream dout = new DataOutputStream(bout);
			dout.writeUTF(this.descriptor);
			dout.writeLong(id);
			dout.writeUTF(this.label);
			dout.close();
			bout.close();
			byte[] body = bout.toByteArray();

			// Build header
			bout = new ByteArrayOutputStream(8);
			dout = new DataOutputStream(bout);
			dout.writeShort(1);
			dout.writeInt(body.length);
			dout.writeShort(this.kind);
			dout.close();
			bout.close();
			byte[] header = bout.toByteArray();
			Assert.check("header.length == 8", header.length == 8);

			// Join header and body
			data = new byte[header.length + body.length];
			System.arraycopy(header, 0, data, 0, header.length);
			System.arraycopy(body, 0, data, header.length, body.length);
			synchronized (this) {
				if (this.cachedBytes == null) {
					// Bytes built with install id 0 are returned but not cached, so a later call
					// rebuilds them once an id is available.
					if (id != 0) {
						this.cachedBytes = data;
					}
				} else {
					data = this.cachedBytes;
				}
			}
		}
		return data;
	}
}
