package unnamed;

/** Options the connection factory hands to each HTTP connection it opens; none are set yet. */
public final class ConnectionOptions {
}
