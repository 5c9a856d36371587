/*
 * IOException with a fixed end-to-end-security message; the constructor's task argument is not
 * read.
 */
package unnamed;

import java.io.IOException;

public final class InsecureConnectionException extends IOException {
	public InsecureConnectionException(final BackgroundTask unusedTask) {
		this();
	}

	private InsecureConnectionException() {
		super("Connection not end to end secure");
	}
}
