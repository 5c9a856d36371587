package unnamed;

/** A list of radio buttons of which one is checked. */
public final class SelectionList extends ScrollWidget {
	private final TextMetrics font;
	private final TextMetrics selectedFont;

	public SelectionList(int x, int y, int width, int height, TextMetrics font, TextMetrics selectedFont) {
		super(x, y, width, height, false);
		this.font = font;
		this.selectedFont = selectedFont;
	}

	public final void setItems(String[] labels) {
		refreshLayout();
		for (int i = 0; i < labels.length; i++) {
			// Items fill the width left of the scrollbar, less 2 pixels.
			appendChild(new IconButton(0, 0, width - scrollbarWidth - 2, 1, font, selectedFont, labels[i]));
		}
	}

	/** Checks item index and unchecks the others; focuses it too if asked. */
	public final void selectItem(int index, boolean focus) {
		// An index out of range unchecks every item.
		for (int i = 0; i < getChildCount(); i++) {
			((CheckBox) getChild(i)).checked = i == index;
		}
		if (focus) {
			focusChild(getChild(index));
		}
		invalidate();
	}

	/** Fire checks the focused item. */
	public final int checkKeyAction(KeyEvent e) {
		int index = getVisibleSelectedIndex();
		// Navigation 7 with a focused item checks that item and returns -2. Anything else returns
		// -1.
		if (e.navigation == 7 && index >= 0) {
			selectItem(index, false);
			return -2;
		}
		return -1;
	}

	/** The label of the checked item, or "". */
	public final String getCheckedText() {
		// The first checked item wins. With none checked the result is "".
		for (int i = 0; i < getChildCount(); i++) {
			if (((CheckBox) getChild(i)).checked) {
				return ((CheckBox) getChild(i)).getText();
			}
		}
		return "";
	}
}
