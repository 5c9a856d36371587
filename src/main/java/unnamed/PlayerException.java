package unnamed;

public final class PlayerException extends Exception {
	public PlayerException(final VideoScreen videoScreen, final String str) {
		super("PlayerException: " + str);
	}
}
