/*
 * Detail panel for one video: a thumbnail at top left, the title and description to its right and
 * an info bar along the bottom, plus a centred loading spinner and a not-available message.
 * showLoading(), showNoInfo() and setVideo() each select one of three states by setting the
 * visibility of the spinner, the message and the content children. setInfoBarShown() shrinks the
 * panel to just below the description or restores the height given at construction.
 */
package unnamed;

public final class VideoDetailScreen extends UiNode {

	private AnimatedLabel spinner;

	private WrappedText noInfoLabel;

	private ThumbnailWidget thumbnail;

	private WrappedText titleLabel;

	private TextMetrics font;

	private WrappedLabel descriptionBox;

	private VideoInfoBar infoBar;

	private int fullHeight;

	public VideoEntry video;

	private void centerChild(UiNode n) {
		n.setX((this.width - n.width) / 2);
		n.setY((this.height - n.height) / 2);
	}

	private void setChildrenVisible(boolean visible) {
		this.thumbnail.setVisible(visible);
		this.titleLabel.setVisible(visible);
		this.descriptionBox.setVisible(visible);
		this.infoBar.setVisible(visible);
	}

	public final boolean canSelect() {
		return true;
	}

	public final void showNoInfo() {
		this.spinner.setVisible(false);
		this.noInfoLabel.setVisible(true);
		this.setChildrenVisible(false);
	}

	public final void showLoading() {
		this.spinner.setVisible(true);
		this.noInfoLabel.setVisible(false);
		this.setChildrenVisible(false);
	}

	public final void paint(CanvasGraphics g, int ox, int oy) {
		if (this.focused) {
			g.setColor(0xffdf8c);
			g.fillRect(ox, oy, this.width, 2);
			g.fillRect(ox, oy, 2, this.height);
			g.fillRect(ox + this.width - 2, oy, 2, this.height);
			g.fillRect(ox, oy + this.height - 2, this.width, 2);
		} else {
			g.setColor(0xaaaaaa);
			g.drawRoundRect(ox, oy, this.width, this.height, 5, 5);
		}
	}

	/**
	 * Copies the video's thumbnail only when the widget has none yet, so an image already shown is
	 * kept; does nothing while no video is set.
	 */
	public final void updateThumbnail() {
		if (this.video != null) {
			if (!this.thumbnail.hasThumbnail()) {
				this.thumbnail.thumbnail = this.video.thumbnail;
				this.thumbnail.showBorder = false;
			}
		}
	}

	public final void setInfoBarShown(boolean shown) {
		// When hidden, the height becomes the description's bottom plus 4; when shown, it returns
		// to fullHeight. The spinner is then recentred vertically, with its x left as before.
		if (!shown) {
			this.removeChild(this.infoBar);
			this.setHeight(this.descriptionBox.getBottom() + 4);
		} else {
			this.addChild(this.infoBar);
			this.setHeight(this.fullHeight);
		}
		this.spinner.setY((this.height - this.spinner.height) / 2);
	}

	/**
	 * Needs a non-null video. The description is placed just under the title and sized to end at
	 * the thumbnail's bottom, so a taller title shortens it.
	 */
	public final void setVideo(VideoEntry video) {
		this.video = video;
		this.titleLabel.setText(this.video.title);
		this.infoBar.setVideo(this.video);
		this.thumbnail.thumbnail = this.video.thumbnail;
		this.descriptionBox.setText(this.video.description);
		this.descriptionBox.setY(this.titleLabel.getBottom() + 2);
		this.descriptionBox.setHeight(this.thumbnail.getBottom()
				- this.titleLabel.getBottom() - 2);
		this.spinner.setVisible(false);
		this.noInfoLabel.setVisible(false);
		this.setChildrenVisible(true);
	}

	public VideoDetailScreen(int x, int y, int width, int height) {
		super(x, y, width, height);

		this.fullHeight = height;
		// The thumbnail spans x 4 to 96. Text starts at x 100 with width minus 104, e.g. 136 on a
		// 240-wide panel.
		this.thumbnail = new ThumbnailWidget(4, 4, 92, 58);
		this.thumbnail.setBorderColor(0xffdf8c);
		this.addChild(this.thumbnail);

		this.font = BitmapFont.getBoldYellow12FontAlt();
		this.titleLabel = new WrappedText(100, 4, this.width - 92 - 12, 2, this.font,"");
		this.addChild(this.titleLabel);

		this.descriptionBox = new WrappedLabel(100, this.titleLabel.getBottom() + 2, this.width - 92 - 12, this.thumbnail.getBottom() - this.titleLabel.getBottom() - 2);
		this.addChild(this.descriptionBox);

		// The 36-high info bar starts 34 pixels above the panel's bottom edge.
		this.infoBar = new VideoInfoBar(0, this.height - 36 + 2, this.width);
		this.addChild(this.infoBar);

		this.spinner = new AnimatedLabel(0, 0, VideoFeed.getIcon(33), "abcdefgh");
		this.centerChild(this.spinner);
		this.addChild(this.spinner);
		this.spinner.setVisible(false);

		this.noInfoLabel = new WrappedText(0, 0, BitmapFont.getBoldWhiteFontAlt(), "Video information not available");
		this.centerChild(this.noInfoLabel);
		this.addChild(this.noInfoLabel);
		this.noInfoLabel.setVisible(false);
	}
}
