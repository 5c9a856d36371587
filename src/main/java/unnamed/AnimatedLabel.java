package unnamed;

/** An animation whose frames are the equal cells of a horizontal image strip, one per frame char. */
public final class AnimatedLabel extends UiNode {
	private final VideoFeed frames;
	private final String chars;
	private int frame;
	private int elapsed;

	public AnimatedLabel(int x, int y, VideoFeed strip, String frameChars) {
		// Each cell is the strip width split evenly. A 120 px strip with 4 chars gives 30 px wide
		// frames.
		super(x, y, strip.getWidth() / frameChars.length(), strip.getImageHeight());
		frames = new VideoFeed(strip, frameChars);
		chars = frameChars;
	}

	public final void reset() {
		frame = elapsed = 0;
	}

	/** Shows the next frame every 100 ms while visible; true when the frame changed. */
	public final boolean animate(int elapsedMs) {
		elapsed += elapsedMs;
		// Frame index is whole 100 ms steps modulo the frame count. With 4 chars, 250 ms gives
		// frame 2 and 400 ms wraps back to frame 0.
		int f = elapsed / 100 % chars.length();
		// The frame still advances while hidden, but only a visible label reports a change.
		boolean changed = visible && f != frame;
		frame = f;
		return changed;
	}

	public final void paint(CanvasGraphics g, int x, int y) {
		frames.drawChar(chars.charAt(frame), g, x, y);
	}
}
