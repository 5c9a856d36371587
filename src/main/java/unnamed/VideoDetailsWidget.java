/*
 * Shows the details of one video by rebuilding its child labels whenever the video or the widget
 * bounds change. Title and duration stack from the top, and the info bar sits 36 pixels above the
 * bottom. The link line sits 14 pixels above the info bar, and the description fills the space
 * between it and the duration.
 */
package unnamed;

public final class VideoDetailsWidget extends UiNode {
	private TextMetrics font;
	private CenteredMenu titleLabel;
	private TimeLabel durationLabel;
	private WrappedLabel descriptionLabel;
	private VideoInfoBar infoBar;
	private WrappedText urlLabel;
	public VideoEntry video;

	public VideoDetailsWidget(int x, int y, int width, int height) {
		super(x, y, width, height);
		font = BitmapFont.getBoldYellow14Font();
	}

	public final void onBoundsChanged(int oldx, int oldy, int oldw, int oldh) {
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

		// Old children are removed every time, so a null video leaves the widget empty apart from
		// its painted background.
		removeAllChildren();
		if (video != null) {
			titleLabel = null;
			durationLabel = null;

			// A missing title is shown as placeholder text. In landscape (wider than tall) the
			// title is first fitted to the width minus the 8-pixel side insets.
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

			durationLabel = new TimeLabel(8, nextY, 100);

			durationLabel.time = video.getDurationText();
			addChild(durationLabel);
			nextY = durationLabel.getBottom() + 1;

			infoBar = new VideoInfoBar(0, height - 36, width);
			infoBar.setVideo(video);
			addChild(infoBar);

			urlLabel = new WrappedText(8, infoBar.y - 14, width - 16, 1, BitmapFont.getBoldYellow12Font(), video.displayUrl);
			addChild(urlLabel);

			descriptionLabel = new WrappedLabel(8, nextY, width - 16, urlLabel.y - nextY);
			descriptionLabel.setText(video.description);

			addChild(descriptionLabel);
		}
	}
}
