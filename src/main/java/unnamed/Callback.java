/*
 * Declares a keyed handler with a timeout and a boolean accept test over AppState.
 */
package unnamed;

public interface Callback {
    public String getKey();

    public int getTimeout();

    public boolean accept(String key, AppState state);
}
