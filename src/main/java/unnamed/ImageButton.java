package unnamed;

/**
 * ImageButton draws its normal image with a label beside it, or, while focused,
 * a centred focus image with the label hidden.
 */

public final class ImageButton extends UiNode {

    private AnimatedLabel label;

    private VideoFeed normalImage;
    private VideoFeed focusImage;

    private int focusOffsetX;
    private int focusOffsetY;
   
    private boolean focused2;

    public final void unfocus() {
        focused2 = false;
        label.setVisible(true);
    }

    public final void setFocused3(boolean value) {
        focused2 = value;
        label.setVisible(!focused2);

    }
   
    public final void paint(CanvasGraphics canvas, int offsetX, int offsetY) {
        if (focused2) {
            canvas.drawImage(focusImage, offsetX + focusOffsetX, offsetY + focusOffsetY); 
        }
        else {
            canvas.drawImage(normalImage, offsetX, offsetY);
           
        }

    }
   
    public ImageButton(int maxWidth, int maxHeight) {
        super(maxWidth, maxHeight, 2, 2);

        normalImage = VideoFeed.getIcon(5);
        // the label sits to the right of the normal image
        label = new AnimatedLabel(normalImage.getWidth(), 0, VideoFeed.getIcon(34), "abcd");

        if (normalImage.getImageHeight() > label.height) {
            label.setY(((normalImage.getImageHeight() - label.height) / 2));
        }

        addChild(label);

        setWidth(normalImage.getWidth() + label.width);
        setHeight(normalImage.getImageHeight());
       
        // the focus image is centred in the button's final size
        focusImage = VideoFeed.getIcon(24);
        focusOffsetX = (width - focusImage.getWidth()) / 2;
        focusOffsetY = (height - focusImage.getImageHeight()) / 2;
       
    }
   
}
