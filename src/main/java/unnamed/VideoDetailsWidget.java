package unnamed;

public final class VideoDetailsWidget extends UiNode {
	private TextMetrics font;
	private CenteredMenu titleLabel;
	private TimeLabel ratingBar;
	private WrappedLabel authorLabel;
	private VideoInfoBar thumbnailPanel;
	private WrappedText descriptionPanel;
	public VideoEntry video;

	public VideoDetailsWidget(int x, int y, int width, int height) {
		super(x, y, width, height);
		font = BitmapFont.getBoldYellow14Font();
	}

	public final void onBoundsChanged(int x, int y, int width, int height) {
		rebuildContent();
	}

	public final void setVideo(VideoEntry entry) {
		video = entry;
		rebuildContent();
	}

	public final void paint(CanvasGraphics g, int x, int y) {
		Assert.fillVerticalGradient(g, 0x111111, 0x444444, x, y, width, height);
	}

	private void rebuildContent() {
		String title;
		int nextY;

		removeAllChildren();
		if (video != null) {
			titleLabel = null;
			ratingBar = null;

			if((title = video.title) == null) {
				title = "blank title";
			}
			titleLabel = new CenteredMenu(8, 1, width - 16, font, "");
			if (width > height) {
				title = Assert.fitText(title, font, width - 16, false);
			}

			titleLabel.layoutLines(title);
			addChild(titleLabel);
			nextY = titleLabel.getBottom();

			ratingBar = new TimeLabel(8, nextY, 100);

			ratingBar.time = video.getDurationText();
			addChild(ratingBar);
			nextY = ratingBar.getBottom() + 1;

			thumbnailPanel = new VideoInfoBar(0, height - 36, width);
			thumbnailPanel.setVideo(video);
			addChild(thumbnailPanel);

			descriptionPanel = new WrappedText(8, thumbnailPanel.y - 14, width - 16, 1, BitmapFont.getBoldYellow12Font(), video.displayUrl);
			addChild(descriptionPanel);

			authorLabel = new WrappedLabel(8, nextY, width - 16, descriptionPanel.y - nextY);
			authorLabel.setText(video.description);

			addChild(authorLabel);
		}
	}
}
