/*
 * Wraps a byte array so equal contents compare equal (length, then each byte) and hash alike,
 * folding each signed byte as hash*31+b.
 */
package unnamed;

public final class ByteArrayKey {
	public byte[] data;

	public ByteArrayKey(byte[] data) {
		this.data = data;
	}

	public final boolean equals(Object obj) {
		ByteArrayKey other = (ByteArrayKey) obj;
		if (this.data.length == other.data.length) {
			for (int i = 0; i < this.data.length; i++) {
				if (this.data[i] != other.data[i]) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public final int hashCode() {
		int hash = 0;
		for (int i = 0; i < this.data.length; i++) {
			hash = hash * 31 + this.data[i];
		}
		return hash;
	}
}
