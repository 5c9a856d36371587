package unnamed;

/** A video's duration: the clock icon and the time text. */
public final class TimeLabel extends UiNode {
	public String time;
	private final VideoFeed icon = VideoFeed.getIcon(6);
	private final TextMetrics font = BitmapFont.getBoldWhiteFont();

	public TimeLabel(int x, int y, int width) {
		super(x, y, width, 0);
		// Tall enough for the taller of the icon and the text.
		height = Math.max(icon.getImageHeight(), font.getHeight());
	}

	public final void paint(CanvasGraphics g, int x, int y) {
		g.drawImage(icon, x, y);
		// The text starts 4 pixels right of the icon.
		font.drawString(g, time, x + icon.getWidth() + 4, y);
	}
}
