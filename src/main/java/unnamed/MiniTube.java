package unnamed;

import javax.microedition.lcdui.Canvas;

/** The MIDlet that the phone starts: the framework with the video engine. */
public final class MiniTube extends BaseMidlet {

	public VideoController createEngine(BaseMidlet midlet, Object canvas, int w, int h) {
		// The cast throws ClassCastException if canvas is not an lcdui Canvas.
		return new VideoController(midlet, (Canvas) canvas, w, h);
	}

	public void onCanvasChanged(Canvas canvas) {
		canvas.repaint();
	}

	/** The screen on show, null while the engine starts. */
	private static ContentPanel screen() {
		VideoController app = VideoController.getInstance();
		// The constructor sets the instance before it builds root, so either can still be null
		// during start-up and the callbacks then do nothing.
		return app == null || app.root == null ? null : app.root.currentScreen;
	}

	/** The canvas was hidden (MainCanvas.hideNotify): the screen on show pauses. */
	public void onCanvasHidden() {
		ContentPanel screen = screen();
		if (screen != null) {
			screen.onCanvasHidden();
		}
	}

	/** The canvas is shown again (MainCanvas.showNotify): the screen on show goes on. */
	public void onCanvasShown() {
		ContentPanel screen = screen();
		if (screen != null) {
			screen.onCanvasShown();
		}
	}
}
