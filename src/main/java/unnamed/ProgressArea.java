package unnamed;

/** The progress area of the wait dialog: running dots in mode 1, at the left or centred (alignment 2). */
public final class ProgressArea extends UiNode {
	private final ProgressDots dots = new ProgressDots(0, 30);

	public ProgressArea(int x, int y, int width, int height) {
		super(x, y, width, height);
		addChild(dots);
	}

	public final void setMode(int mode) {
		// The dots show only in mode 1.
		dots.setVisible(mode == 1);
	}

	public final void setAlignment(int alignment) {
		// Bit 2 centres the dots horizontally. Otherwise they sit at the left edge.
		dots.setX((alignment & 2) == 0 ? 0 : (width - dots.width) / 2);
	}
}
