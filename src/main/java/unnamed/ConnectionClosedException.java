/*
 * Signals, as an IOException, that a connection was closed, always with the message "Connection
 * was closed".
 */
package unnamed;

import java.io.IOException;

/**
 * Thrown when a connection was closed.
 */
public final class ConnectionClosedException extends IOException {
    public ConnectionClosedException(Connection connection) {
        this();
    }

    private ConnectionClosedException() {
        super("Connection was closed");
    }
}
