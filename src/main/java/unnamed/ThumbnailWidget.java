/*
 * Paints a fixed background, then an optional thumbnail image centred and clipped to the widget,
 * then an optional border.
 */
package unnamed;

public final class ThumbnailWidget extends UiNode {
	public boolean showBorder;
	private int borderColor;
	public VideoFeed thumbnail;

	public ThumbnailWidget(int x, int y, int width, int height) {
		super(x, y, width, height);
		showBorder = true;
		borderColor = 0xffdf8c;
	}

	public final void setBorderColor(int color) {
		showBorder = true;
		borderColor = color;
	}

	public final boolean hasThumbnail() {
		return null != thumbnail;
	}

	public final void paint(CanvasGraphics g, int x, int y) {
		g.setColor(0x444444);
		g.fillRect(x, y, width, height);
		if (thumbnail != null) {
			TextLayout.pushBounds(g);
			// The clip keeps an oversized image inside the widget. For example, a 120-wide image
			// in a 100-wide widget starts 10 pixels left of x, so the overflow is cut evenly on
			// both sides.
			g.setClip(x, y, width, height);
			// center the image inside the widget
			int imageX = x - (thumbnail.getWidth() - width) / 2;
			int imageY = y - (thumbnail.getImageHeight() - height) / 2;
			g.drawImage(thumbnail, imageX, imageY);
			TextLayout.popBounds(g);
		}
		if (showBorder) {
			g.setColor(borderColor);
			g.drawRect(x, y, width, height);
		}
	}

}
