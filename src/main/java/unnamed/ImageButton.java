package unnamed;

/**
 * ImageButton draws its normal image with a label beside it, or, while a warning shows,
 * a centred warning image with the label hidden.
 */

public final class ImageButton extends UiNode {

    private AnimatedLabel label;

    private VideoFeed normalImage;
    private VideoFeed warningImage;

    private int warningOffsetX;
    private int warningOffsetY;
   
    /**
     * While true, the warning image replaces the normal one and the label is hidden.
     */
    private boolean warning;

    public final void clearWarning() {
        warning = false;
        label.setVisible(true);
    }

    public final void setWarning(boolean value) {
        warning = value;
        label.setVisible(!warning);

    }
   
    public final void paint(CanvasGraphics canvas, int offsetX, int offsetY) {
        if (warning) {
            canvas.drawImage(warningImage, offsetX + warningOffsetX, offsetY + warningOffsetY); 
        }
        else {
            canvas.drawImage(normalImage, offsetX, offsetY);
           
        }

    }
   
    public ImageButton(int x, int y) {
        // The 2x2 size is a placeholder until the images are measured below.
        super(x, y, 2, 2);

        normalImage = VideoFeed.getIcon(5);
        // the label sits to the right of the normal image
        label = new AnimatedLabel(normalImage.getWidth(), 0, VideoFeed.getIcon(34), "abcd");

        // The label is centred vertically only when the image is taller; image 30 and label 20
        // give y 5, otherwise y stays 0.
        if (normalImage.getImageHeight() > label.height) {
            label.setY(((normalImage.getImageHeight() - label.height) / 2));
        }

        addChild(label);

        setWidth(normalImage.getWidth() + label.width);
        setHeight(normalImage.getImageHeight());
       
        // the warning image is centred in the button's final size
        warningImage = VideoFeed.getIcon(24);
        // Worked after setWidth and setHeight; width 100 and image width 20 give offset 40.
        warningOffsetX = (width - warningImage.getWidth()) / 2;
        warningOffsetY = (height - warningImage.getImageHeight()) / 2;
       
    }
   
}
