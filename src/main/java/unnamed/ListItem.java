/*
 * A list row that can be focused and selected, one bold white line tall plus 4 pixels; when
 * focused it paints a grey background and draws its label in the yellow font instead.
 */
package unnamed;

/** One text row of a ListView, highlighted while focused. */
public final class ListItem extends UiNode {
	private final String label;

	public ListItem(String label) {
		super(0, 0, 0, BitmapFont.getBoldWhiteFont().getHeight() + 4);
		this.label = label;
	}

	public final boolean canSelect() {
		return true;
	}

	public final boolean isFocusable() {
		return true;
	}

	public final void paint(CanvasGraphics g, int x, int y) {
		if (focused) {
			g.setColor(0x666666);
			g.fillRect(x, y, width, height);
		}
		(focused ? BitmapFont.getBoldYellow12Font() : BitmapFont.getBoldWhiteFont()).drawString(g, label, x + 4, y + 2);
	}
}
