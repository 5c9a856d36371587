package unnamed;

/**
 * Implementations cast the result to whatever type the sender delivers. HelpLoader expects an
 * AppState.
 */
public interface ResultCallback {
	public void onResult(Object result);
}
