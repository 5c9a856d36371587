/*
 * Reader over a byte array. On the first read it decodes the whole buffer to text with
 * Assert.decodeText, then hands out the characters in chunks.
 */
package unnamed;

import java.io.Reader;

public final class BytesReader extends Reader {
	private byte[] buffer;
	private char[] chars;
	private int pos;

	@Override
	public final void close() {
	}

	@Override
	public final int read(final char[] array, final int offset, final int length) {
		// Decoding happens once and is deferred to the first read.
		if (this.chars == null) {
			this.chars = Assert.decodeText(this.buffer, 0, this.buffer.length, true).toCharArray();
		}
		// The count is capped by the characters left: 10 chars with pos 8 and length 5 copy 2, and
		// the next call returns -1.
		final int min = Math.min(this.chars.length - this.pos, length);
		if (min > 0) {
			System.arraycopy(this.chars, this.pos, array, offset, min);
			this.pos += min;
			return min;
		}
		return -1;
	}

	public BytesReader(final byte[] buffer) {
		this.buffer = buffer;
		this.pos = 0;
	}
}
