/*
 * One-line label showing "result", the current number, and "of" with a total. The parts are laid
 * out from the right edge leftwards. Each setter rebuilds its text and recomputes the x offsets
 * that paint adds to the draw position.
 */
package unnamed;

public final class PageIndicator extends UiNode {
	private int resultX;
	private int currentX;
	private int totalX;
	private String currentText;
	private String totalText;
	private TextMetrics labelFont;
	private TextMetrics valueFont;

	public PageIndicator(final TextInput textInput, final int x, final int y, final int width, final BackgroundTask unusedTask) {
		this(textInput, x, y, width);
	}

	// Right-aligns "result", the current number and the total text.
	private void layout() {
		final int totalWidth = this.labelFont.stringWidth(this.totalText);
		// Example: a width of 100 and a total text 30 wide place the total at 70. A current text
		// 12 wide then goes at 58, and "result" sits just left of that.
		this.totalX = this.width - totalWidth;
		final int currentWidth = this.valueFont.stringWidth(this.currentText);
		this.currentX = this.totalX - currentWidth;
		final int resultWidth = this.labelFont.stringWidth("result");
		this.resultX = this.currentX - resultWidth;
	}

	@Override
	public final void paint(final CanvasGraphics g, final int x, final int y) {
		this.labelFont.drawString(g, "result", x + this.resultX, y);
		this.valueFont.drawString(g, this.currentText, x + this.currentX, y);
		this.labelFont.drawString(g, this.totalText, x + this.totalX, y);
	}

	private PageIndicator(final TextInput textInput, final int x, final int y, final int width) {
		// Height is one line of the bold font that draws the current number.
		super(x, y, width, BitmapFont.getBoldWhiteFont().getHeight());
		// The spaces around the number keep it apart from the labels on both sides.
		this.currentText = " 0 ";
		this.totalText = "of none";
		this.labelFont = BitmapFont.getBoldWhiteFontAlt();
		this.valueFont = BitmapFont.getBoldWhiteFont();
		this.layout();
	}

	public static void setTotal(final PageIndicator pageIndicator, final int n) {
		pageIndicator.totalText = "of " + n;
		pageIndicator.layout();
	}

	public static void setCurrent(final PageIndicator pageIndicator, final int n) {
		pageIndicator.currentText = " " + n + " ";
		pageIndicator.layout();
	}
}
