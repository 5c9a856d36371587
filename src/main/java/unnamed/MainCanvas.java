/*
 * Full-screen MIDP canvas that forwards every platform callback to a BaseMidlet handler. Painting
 * goes to drawFrame through a CanvasGraphics wrapper, and size and visibility changes go to the
 * matching handler methods. Pointer presses, releases and drags are turned into commands by a
 * LogUploader and posted. Key codes become KeyEvent objects with an action and a navigation code;
 * presses and repeats set the handler's current event, while releases are posted as events.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas {
	private final BaseMidlet handler;
	private final LogUploader pointerTracker;

	@Override
	public final void pointerPressed(final int x, final int y) {
		this.handler.postCommand(this.pointerTracker.trackPointer(0, x, y));
	}

	@Override
	public final void pointerReleased(final int x, final int y) {
		this.handler.postCommand(this.pointerTracker.trackPointer(1, x, y));
	}

	@Override
	public final void pointerDragged(final int x, final int y) {
		this.handler.postCommand(this.pointerTracker.trackPointer(2, x, y));
	}

	@Override
	public final void sizeChanged(final int width, final int height) {
		this.handler.resizeEngine(width, height);
	}

	@Override
	public final void showNotify() {
		this.handler.onCanvasShown();
		// Full-screen mode is applied again on every showing, and the repaint then asks for a new
		// frame.
		this.setFullScreenMode(true);
		this.repaint();
	}

	@Override
	public final void hideNotify() {
		this.handler.onCanvasHidden();
	}

	@Override
	public final void keyPressed(final int keyCode) {
		this.handler.setCurrentEvent(this.getEvent(keyCode, false));
	}

	@Override
	public final void paint(final Graphics graphics) {
		this.handler.drawFrame(new CanvasGraphics(graphics));
	}

	@Override
	public final void keyReleased(final int keyCode) {
		this.handler.postEvent(this.getEvent(keyCode, false));
	}

	@Override
	public final void keyRepeated(final int keyCode) {
		this.handler.setCurrentEvent(this.getEvent(keyCode, true));
	}

	public MainCanvas(final BaseMidlet handler) {
		super();
		this.pointerTracker = new LogUploader();
		this.handler = handler;
		this.setFullScreenMode(true);
	}

	/**
	 * Soft keys and the clear key are compared first, against codes held in AppState, then digits
	 * 2 and 8, then game actions. The left soft key gives action 5 and navigation 8, and the right
	 * gives action 6 with navigation 7, the same navigation as FIRE. A key matching none of these
	 * keeps 0 for both codes.
	 */
	private KeyEvent getEvent(final int keyCode, final boolean repeated) {
		int action = 0;
		int navigation = 0;
		if (keyCode == AppState.leftSoftKey) {
			action = 5;
			navigation = 8;
		} else if (keyCode == AppState.rightSoftKey) {
			action = 6;
			navigation = 7;
		} else if (keyCode == AppState.clearKey) {
			action = 8;
			navigation = 8;
		} else {
			// Number keys 2 and 8 navigate up and down.
			switch (keyCode) {
			case KEY_NUM2: {
				navigation = 1;
				break;
			}
			case KEY_NUM8: {
				navigation = 2;
				break;
			}
			default: {
				// Game actions give action and navigation the same value: up 1, down 2, left 3,
				// right 4, fire 7.
				switch (this.getGameAction(keyCode)) {
				case UP: {
					navigation = 1;
					action = 1;
					break;
				}
				case DOWN: {
					navigation = (action = 2);
					break;
				}
				case LEFT: {
					navigation = (action = 3);
					break;
				}
				case RIGHT: {
					navigation = (action = 4);
					break;
				}
				case FIRE: {
					navigation = (action = 7);
					break;
				}
				}
				break;
			}
			}
		}
		return new KeyEvent(keyCode, keyCode, action, navigation, repeated);
	}
}
