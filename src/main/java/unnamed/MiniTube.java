package unnamed;

import javax.microedition.lcdui.Canvas;

/** The MIDlet that the phone starts: the framework with the video engine. */
public final class MiniTube extends BaseMidlet {

	public VideoController createEngine(BaseMidlet midlet, Object canvas, int w, int h) {
		return new VideoController(midlet, (Canvas) canvas, w, h);
	}

	public void onCanvasChanged(Canvas canvas) {
		canvas.repaint();
	}

	/** The canvas was hidden (MainCanvas.hideNotify): the screen on show pauses. */
	public void onStart() {
		VideoController app = VideoController.getInstance();
		if (app != null) {
			app.root.currentScreen.reset();
		}
	}

	/** The canvas is shown again (MainCanvas.showNotify): the screen on show goes on. */
	public void onStop() {
		VideoController app = VideoController.getInstance();
		if (app != null) {
			app.root.currentScreen.onHide();
		}
	}
}
