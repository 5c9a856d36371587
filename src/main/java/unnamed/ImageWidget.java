package unnamed;

/** An image drawn at the left; as high as the image, as wide as given or as the image. */
public final class ImageWidget extends UiNode {
	private VideoFeed image;

	/**
	 * Height stays 0 until an image is set.
	 */
	public ImageWidget(int x, int y, int width) {
		super(x, y, width, 0);
	}

	public ImageWidget(int x, int y, VideoFeed image) {
		this(x, y, image.getWidth());
		setImage(image);
	}

	public final void setImage(VideoFeed image) {
		this.image = image;
		// Only the height follows the image; the width stays as built.
		setHeight(image.getImageHeight());
	}

	public final void paint(CanvasGraphics g, int x, int y) {
		g.drawImage(image, x, y);
	}
}
