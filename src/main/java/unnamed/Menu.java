package unnamed;

import java.util.Vector;

public final class Menu extends UiNode {
	public int backgroundColor;
	public int borderColor;
	public int textColor;
	public int highlightColor;
	private SoftKeyScreen owner;
	private final int itemGap;
	private Vector items;
	private LongList itemValues;
	private static Menu mainMenu;
	private String title;
	private int anchorFlags;
	private int anchorX;
	private int anchorY;
	private int altColor;
	private boolean gradientHighlight;
	private int normalColor;
	private int selectedIndex;
	public TextMetrics itemFont;
	public TextMetrics selectedFont;

	public Menu(final SoftKeyScreen softKeyScreen, final String title, final TextMetrics unusedFont, final TextMetrics itemFont) {
		this(softKeyScreen, title, unusedFont, itemFont, 0, 0, 0);
	}

	@Override
	public boolean canSelect() {
		return true;
	}

	// Bits 0-2 are horizontal anchors, bits 3-5 vertical ones; at most one of each may be set.
	private static void validateAnchor(final int flags) {
		boolean verticalValid = false;
		Assert.assertEquals(0L, flags & 0xFFFFFFC0);
		final boolean horizontalValid = Assert.bitCount(flags & 0x1 | flags & 0x2 | flags & 0x4) <= 1;
		Assert.check("Conflicted anchor flag", horizontalValid);
		if (Assert.bitCount(flags & 0x8 | flags & 0x10 | flags & 0x20) <= 1) {
			verticalValid = true;
		}
		Assert.check("Conflicted anchor flag", verticalValid);
	}

	private Menu(final SoftKeyScreen owner, final String title, final TextMetrics unusedFont, final TextMetrics itemFont, final int anchorFlags, final int anchorX, final int anchorY) {
		this(unusedFont, title, itemFont, anchorFlags, anchorX, anchorY, 4);
		this.items = new Vector();
		this.itemValues = new LongList();
		this.owner = owner;
	}

	public int getItemCount() {
		return this.items.size();
	}

	public void insertItem(final String item, final int value, final int index) {
		if (this.items.indexOf(item) < 0) {
			this.items.insertElementAt(item, index);
			this.itemValues.insert(value, index);
			if (index <= this.selectedIndex && this.getItemCount() > 1) {
				++this.selectedIndex;
			}
			this.setHeight(this.itemFont.getHeight() + this.itemGap + this.height);
			this.alignVertical();
			final int itemWidth = this.getItemWidth(index);
			if (this.width < itemWidth) {
				this.setWidth(itemWidth);
				this.alignHorizontal();
			}
		}
	}

	private void alignVertical() {
		if ((this.anchorFlags & 0x20) == 0x0) {
			if ((this.anchorFlags & 0x10) != 0x0) {
				this.setY(this.anchorY - (this.height >> 1));
			} else {
				this.setY(this.anchorY);
			}
		} else {
			this.setY(this.anchorY - this.height);
		}
	}

	public static Menu createMainMenu(final SoftKeyScreen softKeyScreen) {
		if (Menu.mainMenu == null) {
			(Menu.mainMenu = new Menu(softKeyScreen, null, null, BitmapFont.getKeypadBoldWhiteFont())).backgroundColor = 2236962;
			Menu.mainMenu.borderColor = 6710886;
			Menu.mainMenu.altColor = 4473924;
			Menu.mainMenu.gradientHighlight = false;
			Menu.mainMenu.setSelectedFont(BitmapFont.getKeypadBoldYellowFont());
			Menu.mainMenu.addItem("\u0001" + "1" + " " + "Search", 81);
			Menu.mainMenu.addItem("\u0001" + "3" + " " + "Home", 41);
			Menu.mainMenu.addItem("\u0001" + "4" + " " + "My Account", 40);
			Menu.mainMenu.addItem("\u0001" + "5" + " " + "Popular Videos", 8);
			if (AppSettings.isShowSharing()) {
				Menu.mainMenu.addItem("\u0001" + "6" + " " + "Share", 11);
			}
			Menu.mainMenu.addItem("\u0001" + "7" + " " + "Related Videos", 12);
			if (AppSettings.isShowUpload()) {
				Menu.mainMenu.addItem("\u0001" + "8" + " " + "Upload", 28);
			}
			Menu.mainMenu.addItem("\u0001" + "#" + " " + "Flag", 49);
			Menu.mainMenu.addItem("\u0001" + "s" + " " + "Help", 15);
			Menu.mainMenu.addItem("\u0001" + "s" + " " + "Exit", 1);
		}
		return Menu.mainMenu;
	}

	public void setAnchor(final int anchorFlags, final int anchorX, final int anchorY) {
		validateAnchor(anchorFlags);
		this.anchorFlags = anchorFlags;
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		this.alignHorizontal();
		this.alignVertical();
	}

	@Override
	public final int checkKeyAction(final KeyEvent keyEvent) {
		int index = 0;
		switch (keyEvent.navigation) {
		case 1:
		case 9: {
			index = this.selectedIndex;
			do {
				if (this.selectedIndex <= 0) {
					index = this.getItemCount() - 1;
				} else {
					--index;
				}
				this.selectedIndex = index;
				if (this.canSelect()) {
					return -2;
				}
			} while (this.selectedIndex != index);
			return -2;
		}
		case 2:
		case 10: {
			index = this.selectedIndex;
			do {
				if (this.selectedIndex < this.getItemCount() - 1) {
					++index;
				} else {
					index = 0;
				}
				this.selectedIndex = index;
			} while (!this.canSelect() && this.selectedIndex != index);
			return -2;
		}
		case 7: {
			this.close();
			return this.getItemValue(this.selectedIndex);
		}
		case 8: {
			this.close();
			return -2;
		}
		}
		if (-1 != -1) {
			this.selectedIndex = -1;
			return this.getItemValue(this.selectedIndex);
		}
		return -1;
	}

	public final int getItemValue(final int index) {
		return (int)this.itemValues.get(index);
	}

	public Menu(final TextMetrics unusedFont, final String title, final TextMetrics itemFont, final int anchorFlags, final int anchorX, final int anchorY, final int itemGap) {
		super();
		this.backgroundColor = 16777215;
		this.borderColor = -11842741;
		this.textColor = -16777216;
		this.highlightColor = -1;
		this.normalColor = -3618616;
		this.altColor = -4860423;
		this.gradientHighlight = true;
		validateAnchor(anchorFlags);
		this.title = title;
		this.itemFont = itemFont;
		this.selectedFont = itemFont;
		this.anchorY = anchorY;
		this.anchorX = anchorX;
		this.anchorFlags = anchorFlags;
		this.setHeight(this.itemGap = itemGap);
		this.alignHorizontal();
		this.alignVertical();
	}

	public static void setLogoutItem(final boolean loggedIn) {
		if (Menu.mainMenu == null) {
			return;
		}
		if (loggedIn) {
			Menu.mainMenu.insertItem("\u0001" + "s" + " " + "Logout", 14, Menu.mainMenu.getItemCount() - 2);
		} else {
			final Menu mainMenu = Menu.mainMenu;
			final int index = mainMenu.items.indexOf("\u0001" + "s" + " " + "Logout");
			if (index < 0) {
				return;
			}
			mainMenu.items.removeElementAt(index);
			mainMenu.itemValues.removeAt(index);
			if (index <= mainMenu.selectedIndex) {
				mainMenu.selectedIndex = Math.max(0, mainMenu.selectedIndex - 1);
			}
			mainMenu.setHeight(-(mainMenu.itemFont.getHeight() + mainMenu.itemGap) + mainMenu.height);
			mainMenu.alignVertical();
			int i = 0;
			int max = 0;
			while (i < mainMenu.getItemCount()) {
				max = Math.max(max, mainMenu.getItemWidth(i));
				++i;
			}
			if (mainMenu.width != max) {
				mainMenu.setWidth(max);
				mainMenu.alignHorizontal();
			}
		}
	}

	private void setSelectedFont(final TextMetrics selectedFont) {
		Assert.checkNotNull(selectedFont);
		Assert.assertEquals(this.itemFont.getHeight(), selectedFont.getHeight());
		this.selectedFont = selectedFont;
	}

	private void alignHorizontal() {
		if ((this.anchorFlags & 0x4) != 0x0) {
			this.setX(this.anchorX - this.width);
		} else if ((this.anchorFlags & 0x2) == 0x0) {
			this.setX(this.anchorX);
		} else {
			this.setX(this.anchorX - (this.width >> 1));
		}
	}

	public static void copyFrom(final Vector source, final int start, final Vector target) {
		synchronized (target) {
			for (int j = start; j < source.size(); ++j) {
				target.insertElementAt(source.elementAt(j), j - start);
			}
		}
	}

	@Override
	public final void paint(final CanvasGraphics g, final int x, final int y) {
		g.setColor(this.backgroundColor);
		g.fillRect(x, y, this.width, this.height);
		g.setColor(this.borderColor);
		g.drawRect(x, y, this.width - 1, this.height - 1);
		final int textX = x + 4;
		int itemY = y + this.height;
		int index = this.getItemCount();
		// Items are drawn from the last one upwards.
		while (index-- != 0) {
			final String item = this.getItem(index);
			TextMetrics textMetrics;
			if (index == this.selectedIndex) {
				textMetrics = this.selectedFont;
			} else {
				textMetrics = this.itemFont;
			}
			itemY -= textMetrics.getHeight() + this.itemGap;
			int color;
			if (index == this.selectedIndex) {
				if (!this.gradientHighlight) {
					g.setColor(this.altColor);
					g.fillRect(textX - 4 + 1, itemY - (this.itemGap >> 1) + 1, this.width - 2, this.itemFont.getHeight() + this.itemGap - 2);
				} else {
					Assert.drawHighlight(g, textX - 4 + 1, itemY - (this.itemGap >> 1), this.width - 2, this.itemFont.getHeight() + this.itemGap);
				}
				textMetrics.setColor(this.highlightColor);
				color = this.highlightColor;
			} else if (1 != 0) {
				color = this.textColor;
			} else {
				color = this.normalColor;
			}
			g.setColor(color);
			textMetrics.drawString(g, item, textX, itemY);
			textMetrics.setColor(this.textColor);
		}
	}

	public void addItem(final String item, final int value) {
		this.insertItem(item, value, this.items.size());
	}

	public final int getItemWidth(final int index) {
		return this.itemFont.stringWidth(this.getItem(index)) + 0 + 8;
	}

	public final void close() {
		this.owner.setMode(0);
	}

	public final String getItem(final int index) {
		return (String)this.items.elementAt(index);
	}
}
