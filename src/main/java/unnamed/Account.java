package unnamed;

/** The logged-in user: name for the feed URLs, ClientLogin token for the Authorization header. */
public final class Account {
    public String username;
    public String authToken;

    public Account(String username) {
        this.username = username;
    }
}
