package unnamed;

import java.io.InputStream;

public abstract interface Source {
	public abstract InputStream openStream();

	public abstract int getLength();

	public abstract void close();
}
