/*
 * Black player panel with a centred status icon, a title line and a text block below it that shows
 * either key hints or a status message. The hint and status labels sit at the same position, so
 * showHints() and setStatus() switch which one is visible, together with the title and the icon's
 * warning state. Both methods are synchronized against each other.
 */
package unnamed;

public final class PlayerScreen extends UiNode {

	private WrappedText titleLabel;

	private WrappedText statusLabel;

	private WrappedText hintLabel;

	private ImageButton statusIcon;

	private TextMetrics titleFont = BitmapFont.getBoldWhiteFont();

	private TextMetrics hintFont = BitmapFont.getKeypadFont();

	public final void onBoundsChanged(int oldx, int oldy, int oldw,
			int oldh) {
		this.layoutComponents();
	}

	private void layoutComponents() {
		// Reserves room for five hint lines at font height plus 2 each, then centres icon, title
		// and hints as one block. Example: hint font height 10, icon height 40, title height 14
		// and panel height 320 give hintSpace 60, total 114 and icon y 103.
		int hintSpace = 5 * (this.hintFont.getHeight() + 2);
		int totalHeight = hintSpace + this.statusIcon.height + this.titleFont.getHeight();

		this.statusIcon.setX((this.width - this.statusIcon.width) / 2);
		this.statusIcon.setY((this.height - totalHeight) / 2);

		this.titleLabel.setX(10);
		this.titleLabel.setY(this.statusIcon.getBottom() + 5);
		this.titleLabel.setWidth(this.width - 20);

		this.hintLabel.setX(10);
		this.hintLabel.setY(this.titleLabel.getBottom() + 5);
		this.hintLabel.setWidth(this.width - 20);

		this.statusLabel.setX(this.hintLabel.x);
		this.statusLabel.setY(this.hintLabel.y);
		this.statusLabel.setWidth(this.hintLabel.width);
	}

	public final synchronized void showHints() {
		this.statusIcon.clearWarning();
		this.setVisible(true);
		this.titleLabel.setVisible(true);
		this.statusLabel.setVisible(false);
		this.hintLabel.setText(ReportLabels.muteHint + "\n"+ "To change volume press up and down");
		this.hintLabel.setVisible(true);
		if (AppSettings.isNudgingSupported()) {
			// When nudging is supported, the parity of the current time picks the seek hint
			// instead of the mute/volume hint on roughly every other call.
			if ((System.currentTimeMillis() % 2) == 0) {
				this.hintLabel.setText("To fast forward press right\nTo rewind press left");
			}
		}
	}

	public final void paint(CanvasGraphics g, int ox, int oy) {
		g.setColor(0);
		g.fillRect(ox, oy, this.width, this.height);
	}

	public final synchronized void setStatus(String status) {
		this.statusLabel.setText(status);
		this.hintLabel.setVisible(false);
		this.statusLabel.setVisible(true);
		this.titleLabel.setVisible(false);
		this.statusIcon.setWarning(true);
	}

	public PlayerScreen(int x, int y, int width, int height) {
		super(x, y, width, height);
		this.statusIcon = new ImageButton(0, 0);
		this.addChild(this.statusIcon);

		this.titleLabel = new WrappedText(0, 0, this.width, 1, this.titleFont,"Starting...");
		this.titleLabel.alignment = 1;
		this.addChild(this.titleLabel);

		this.statusLabel = new WrappedText(0, 0, this.width, 5,	BitmapFont.getBoldYellow12FontAlt(), "");
		this.statusLabel.alignment = 1;
		this.statusLabel.setVisible(false);
		this.addChild(this.statusLabel);

		this.hintLabel = new WrappedText(0, 0, this.width, 5, this.hintFont, ReportLabels.muteHint + "\n"+ "To change volume press up and down");
		this.hintLabel.alignment = 1;
		this.addChild(this.hintLabel);

		// Runs last because layout reads every child created above.
		this.layoutComponents();
	}
}
