/*
 * Rating bar of six segments drawn over a background icon: full segments first, then empty ones.
 * Each segment is placed one pixel after the previous segment's width.
 */
package unnamed;

public final class RatingBar extends UiNode {
	private VideoFeed background;
	private VideoFeed emptySegment;
	private VideoFeed fullSegment;
	private int fullCount;

	public RatingBar(final int x, final int y) {
		super(x, y, 25, 12);
		this.fullCount = 3;
		this.background = VideoFeed.getIcon(21);
		this.fullSegment = VideoFeed.getIcon(22);
		this.emptySegment = VideoFeed.getIcon(23);
	}

	public final void setLevel(final int level) {
		// Below 100 the level is integer-divided by 17, so 50 gives 2 and 99 gives 5; 100 and
		// above fill all 6.
		if (level < 100) {
			this.fullCount = level / 17;
		} else {
			this.fullCount = 6;
		}
	}

	@Override
	public final void paint(final CanvasGraphics g, int x, final int y) {
		g.drawImage(this.background, x, y);
		int i;
		for (i = 0; i < this.fullCount; ++i) {
			g.drawImage(this.fullSegment, x, y);
			x += this.fullSegment.getWidth() + 1;
		}
		i = this.fullCount;
		while (i < 6) {
			g.drawImage(this.emptySegment, x, y);
			++i;
			x += this.emptySegment.getWidth() + 1;
		}
	}
}
