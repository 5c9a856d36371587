package unnamed;

public final class RatingBar extends UiNode {
	private VideoFeed frame;
	private VideoFeed emptyStar;
	private VideoFeed filledStar;
	private int filledCount;

	public RatingBar(final int x, final int y) {
		super(x, y, 25, 12);
		this.filledCount = 3;
		this.frame = VideoFeed.getIcon(21);
		this.filledStar = VideoFeed.getIcon(22);
		this.emptyStar = VideoFeed.getIcon(23);
	}

	public final void setRating(final int rating) {
		if (rating < 100) {
			this.filledCount = rating / 17;
		} else {
			this.filledCount = 6;
		}
	}

	@Override
	public final void paint(final CanvasGraphics g, int x, final int y) {
		g.drawImage(this.frame, x, y);
		int i;
		for (i = 0; i < this.filledCount; ++i) {
			g.drawImage(this.filledStar, x, y);
			x += this.filledStar.getWidth() + 1;
		}
		i = this.filledCount;
		while (i < 6) {
			g.drawImage(this.emptyStar, x, y);
			++i;
			x += this.emptyStar.getWidth() + 1;
		}
	}
}
