package unnamed;

/** The header strip under a screen's logo: the screen's title and, on result lists, "result N of M". */
public final class TextInput extends UiNode {
	private String title;
	private boolean playing;
	private PageIndicator pages;

	public TextInput(int x, int y, int width, String title) {
		// The bold font's height plus 2 pixels above and below, matching the y + 2 text offset in
		// paint.
		super(x, y, width, BitmapFont.getBoldWhiteFont().getHeight() + 4);
		this.title = title;
	}

	public TextInput(int x, int y, int width) {
		this(x, y, width, "");
	}

	public final void setText(String title) {
		this.title = title;
		invalidate();
	}

	/** While a video plays its title is shown in yellow. */
	public final void setPlaybackActive(boolean playing) {
		this.playing = playing;
		invalidate();
	}

	private PageIndicator getPages() {
		if (pages == null) {
			// Created on first use, so screens without results have no indicator and the title
			// keeps the full width.
			pages = new PageIndicator(this, 0, 2, width - 4, null);
			addChild(pages);
		}
		return pages;
	}

	public final void setResultTotal(int total) {
		PageIndicator.setTotal(getPages(), total);
		invalidate();
	}

	public final void setResultNumber(int current) {
		PageIndicator.setCurrent(getPages(), current);
		invalidate();
	}

	public final void paint(CanvasGraphics g, int x, int y) {
		g.setColor(0x222222);
		g.fillRect(x, y, width, height);
		TextMetrics font = playing ? BitmapFont.getBoldYellow12Font() : BitmapFont.getBoldWhiteFont();
		// 4 pixels of margin on each side, and only half the width once the indicator exists.
		// Example: width 240 leaves 232, or 112.
		font.drawString(g, Assert.fitText(title, font, (pages == null ? width : width / 2) - 8, false), x + 4, y + 2);
	}
}
