package unnamed;

/** Five rating stars, red up to the rating (average stars x 20, 0-100, rounded), white after. */
public final class StarBar extends UiNode {
	public int rating;
	private final VideoFeed red = VideoFeed.getIcon(1);
	private final VideoFeed white = VideoFeed.getIcon(2);

	public StarBar(int x, int y) {
		super(x, y, 75, 15);
	}

	public final void paint(CanvasGraphics g, int x, int y) {
		for (int i = 0; i < 5; i++) {
			g.drawImage(i * 20 + 10 <= rating ? red : white, x + i * 15, y);
		}
	}
}
