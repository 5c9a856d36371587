/*
 * Focusable checkbox made of a square box at the left and a WrappedText label child 22 pixels to
 * its right. Navigation code 7 toggles the checked state. Focus swaps the label font and the box's
 * frame, and a checked box draws the check icon where an unchecked one has a white fill.
 */
package unnamed;

public class CheckBox extends UiNode {
	public TextMetrics normalFont;
	public TextMetrics selectedFont;
	public boolean checked;
	private VideoFeed checkIcon;
	public WrappedText label;

	@Override
	public final boolean canSelect() {
		return true;
	}

	/**
	 * The focused frame is size+4 wide at (x,y); the unfocused one is size+2 wide at (x+1,y+1).
	 * The inner size-by-size square always starts at (x+2,y+2).
	 */
	public void paint(final CanvasGraphics g, final int x, final int y, final int size) {
		if (!this.focused) {
			g.setColor(4473924);
			g.fillRect(x + 1, y + 1, size + 2, size + 2);
		} else {
			g.setColor(16758528);
			g.fillRect(x, y, size + 4, size + 4);
		}
		if (!this.checked) {
			g.setColor(16777215);
			g.fillRect(x + 2, y + 2, size, size);
		} else {
			g.drawImage(this.checkIcon, x + 2, y + 2);
		}
	}

	public final String getText() {
		return this.label.text;
	}

	@Override
	public final int checkKeyAction(final KeyEvent keyEvent) {
		if (keyEvent.navigation == 7) {
			this.checked = !this.checked;
			// Returns -2 when this widget handles the key and -1 to leave it unhandled, the same
			// codes Menu and DebugScreen return.
			return -2;
		}
		return -1;
	}

	@Override
	public final void paint(final CanvasGraphics canvasGraphics, final int x, final int y) {
		if (!this.focused) {
			this.label.font = this.normalFont;
		} else {
			this.label.font = this.selectedFont;
		}
		// The box is fixed at 10 pixels, so even the focused 14-pixel frame ends before the
		// label's 22-pixel offset.
		this.paint(canvasGraphics, x, y, 10);
	}

	@Override
	public final boolean isFocusable() {
		return true;
	}

	public CheckBox(final int x, final int y, final int maxWidth, final int padding, final TextMetrics normalFont, final TextMetrics selectedFont, final String text) {
		super();
		this.normalFont = normalFont;
		this.selectedFont = selectedFont;
		// The label gets maxWidth minus 22, so box and label together stay within maxWidth.
		this.label = new WrappedText(22, 0, maxWidth - 22, padding, normalFont, text);
		this.addChild(this.label);
		// Height is one font line plus padding above and below; for example, a 12-pixel font with
		// padding 3 gives 18.
		this.setBounds(x, y, 22 + this.label.getMaxLineWidth(), normalFont.getHeight() + (padding << 1));
	}

	public CheckBox(final int x, final int y, final int maxWidth, final int padding, final TextMetrics normalFont, final TextMetrics selectedFont, final String text, final boolean withIcon) {
		this(x, y, maxWidth, padding, normalFont, selectedFont, text);
		// Loads icon 25, which paint draws in place of the white fill when checked.
		this.checkIcon = VideoFeed.getIcon(25);
	}
}
