/*
 * Checked exception whose message is prefixed "PlayerException: "; the screen argument is not
 * read.
 */
package unnamed;

public final class PlayerException extends Exception {
	public PlayerException(final VideoScreen videoScreen, final String message) {
		super("PlayerException: " + message);
	}
}
