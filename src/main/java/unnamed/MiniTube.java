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
}
