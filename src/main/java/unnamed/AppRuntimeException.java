/*
 * Unchecked exception whose only content is the message passed to RuntimeException.
 */
package unnamed;

public final class AppRuntimeException extends RuntimeException {
	public AppRuntimeException(final String message) {
		super(message);
	}
}
