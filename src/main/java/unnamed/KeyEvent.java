package unnamed;

/**
 * A key press or release: the raw key code, the soft-key action
 * (5 left soft, 6 right soft, 8 clear, else the game action) and the
 * navigation code (1 up, 2 down, 3 left, 4 right, 7 select, 8 cancel).
 */
public final class KeyEvent {
	public final int rawCode;
	public final int action;
	public final int navigation;
	public final boolean repeat;

	/**
	 * keyCode is not kept; only rawCode is stored.
	 */
	public KeyEvent(int rawCode, int keyCode, int action, int navigation, boolean repeated) {
		this.rawCode = rawCode;
		this.action = action;
		this.navigation = navigation;
		this.repeat = repeated;
	}

	public final boolean isRepeat() {
		return this.repeat;
	}
}
