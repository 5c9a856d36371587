package unnamed;

/** The on-screen debug log of the player: the last lines, scrolled to the newest. */
public final class LogView extends ScrollWidget {

	public LogView(int x, int y, int width, int height) {
		super(x, y, width, height, false);
	}

	public final void addLine(String line) {
		// Keeps at most 50 lines: the oldest is dropped and the next one moves up to the top.
		if (getChildCount() == 50) {
			removeChild(getChild(0));
			getChild(0).setY(0);
		}
		appendChild(new WrappedText(0, 0, getMaxChildWidth(), Integer.MAX_VALUE, BitmapFont.getBoldWhiteFontAlt(), line));
		scrollToChild(getLastChild());
	}
}
