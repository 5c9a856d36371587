/*
 * Input abstraction: open a stream, report the input's length, and close it.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public abstract interface Source {
	public abstract InputStream openStream() throws IOException;

	public abstract int getLength() throws IOException;

	public abstract void close();
}
