/*
 * Panel titled "Debug Output" that shows the error log as a scrolling list. Each time it gains
 * focus, it focuses the list, splits ErrorLog's text on newlines and appends one WrappedText per
 * line. It then scrolls to the last line. Up and down navigation scroll the list.
 */
package unnamed;

public final class DebugScreen extends ContentPanel {
	private ScrollWidget log;

	@Override
	public final void onFocusChanged(final boolean focused) {
		if (focused) {
			this.log.setFocused(true);
			this.onShow();
		}
	}

	public DebugScreen(final SoftKeyScreen softKeyScreen, final Menu menu, final AppState appState) {
		super(softKeyScreen, menu, appState, "Debug Output");
		// The list starts below the header and runs down to the soft-key screen's content height.
		this.log = new ScrollWidget(0, this.header.getBottom(), this.width, softKeyScreen.getContentHeight() - this.header.getBottom(), false);
		this.log.setItemGap(3);
		this.addChild(this.log);
	}

	@Override
	public final void onShow() {
		this.log.refreshLayout();
		final int lineWidth = this.log.getMaxChildWidth();
		final String[] lines = StringUtil.split(ErrorLog.getLog(), '\n');
		for (int i = 0; i < lines.length; ++i) {
			this.log.appendChild(new WrappedText(0, 0, lineWidth, Integer.MAX_VALUE, BitmapFont.getBoldWhiteFontAlt(), lines[i]));
		}
		// Scrolling needs a last child to target, so an empty list is left as it is.
		if (this.log.getLastChild() != null) {
			this.log.scrollToChild(this.log.getLastChild());
			this.log.syncScrollPosition();
		}
	}

	@Override
	public final int checkKeyAction(final KeyEvent keyEvent) {
		switch (keyEvent.navigation) {
		case 2:
		case 1: {
			// Navigation 1 (up) or 2 (down) is passed straight to the scroll model as the step
			// direction.
			this.log.model.scrollStep(keyEvent.navigation);
			return -2;
		}
		default: {
			return -1;
		}
		}
	}
}
