/*
 * A 36-pixel strip showing the author and view count after yellow "From:" and "Views:" labels, a
 * star rating bar at the top right and a right-aligned rating count on the views row. Value x
 * offsets are computed from font widths outside paint. ratingsOffset is recomputed whenever the
 * ratings text or the width changes.
 */
package unnamed;

public final class VideoInfoBar extends UiNode {

	private TextMetrics labelFont;

	private TextMetrics valueFont;

	private String fromText;

	private String viewsText;

	private String ratingsText;

	private StarBar ratingBar;

	public int ratingsOffset;

	public int viewsOffset;

	public int fromOffset;

	public final void paint(CanvasGraphics g, int ox, int oy) {
		this.labelFont.drawString(g, "From: ", ox + 8 + 1, oy + 4);
		this.labelFont.drawString(g, "Views: ", ox + 8 - 1, oy + 18);

		this.valueFont.drawString(g, this.fromText, ox + this.fromOffset,
				oy + 4);
		this.valueFont.drawString(g, this.viewsText, ox + this.viewsOffset,
				oy + 18);
		this.valueFont.drawString(g, this.ratingsText, ox + this.ratingsOffset,
				oy + 18);
	}

	public VideoInfoBar(int x, int y, int width) {
		super(x, y, width, 36);
		this.labelFont = BitmapFont.getBoldYellow12FontAlt();
		this.valueFont = BitmapFont.getBoldWhiteFontAlt();
		this.fromText = " ";
		this.viewsText = " ";
		this.ratingsText = "0 ratings";
		// The star bar's x is width minus 78, e.g. 162 on a 240-wide bar; onBoundsChanged repeats
		// this formula.
		this.ratingBar = new StarBar(this.width - 8 + 5 - 75, 1);

		this.addChild(this.ratingBar);

		this.fromOffset = 8 + this.labelFont.stringWidth("From: ");
		this.viewsOffset = 8 + this.labelFont.stringWidth("Views: ");
		this.ratingsOffset = this.width - 8 - this.valueFont.stringWidth(this.ratingsText);
	}

	public final void setVideo(VideoEntry video) {
		// The author is fitted to the gap between its value offset and the star bar.
		int avail = this.ratingBar.x - this.fromOffset;
		this.fromText = Assert.fitText(video.author, this.valueFont, avail,
				false);
		this.viewsText = Integer.toString(video.viewCount);
		this.ratingBar.rating = video.rating;
		// Uses the singular form only for exactly one, e.g. "1 rating" but "0 ratings".
		this.ratingsText = video.ratingCount + " "
				+ (video.ratingCount == 1 ? "rating" : "ratings");
		this.ratingsOffset = this.width - 8
				- this.valueFont.stringWidth(this.ratingsText);
	}

	public final void onBoundsChanged(int oldx, int oldy, int oldw, int oldh) {
		this.ratingBar.setX(this.width - 8 + 5 - 75);
		this.ratingsOffset = this.width - 8
				- this.valueFont.stringWidth(this.ratingsText);
	}
}
