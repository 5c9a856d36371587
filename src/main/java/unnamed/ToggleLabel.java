/*
 * A selectable item that draws a horizontally centred icon, using the highlighted icon while
 * focused, with a primary text line laid over it. setSecondaryShown adds or removes a grey
 * secondary line below, creating it on first use, and switches the height between 32 and 48.
 * onBoundsChanged recentres the icon and rewidens the text lines for the new width.
 */
package unnamed;

public final class ToggleLabel extends UiNode
{

    private VideoFeed iconNormal;
    private VideoFeed iconHighlighted;
    private WrappedText primaryText;
    private WrappedText secondaryText;
    private WrappedText extraText;
    private int iconOffset;
    /**
     * Writing this field directly changes neither the height nor the children; setSecondaryShown
     * does both through updateLayout.
     */
    public boolean secondaryShown;

    public final boolean canSelect()
    {
        return true;
    }

    public final void setSecondaryShown(boolean secondaryShown)
    {
        this.secondaryShown = secondaryShown;
        updateLayout();
    }

    public final void setSecondaryText(String text)
    {
        // The secondary line exists only after the label has been shown with it at least once,
        // through the constructor or setSecondaryShown.
        Assert.checkNotNull(secondaryText);
        secondaryText.setText(text);
        secondaryText.alignment = 1;
    }

    public final void setPrimaryText(String text)
    {
        primaryText.setText(text);
        primaryText.alignment = 1;
    }

    public final void paint(CanvasGraphics g, int offsetX, int offsetY)
    {
        if(focused)
            g.drawImage(iconHighlighted, offsetX + iconOffset, offsetY + 2);
        else
            g.drawImage(iconNormal, offsetX + iconOffset, offsetY + 2);
    }

    public final void onBoundsChanged(int oldx, int oldy, int oldw, int oldh)
    {
        // For example, width 100 and icon width 40 give (100 - 40) / 2 = 30.
        iconOffset = (this.width - iconNormal.getWidth()) / 2;
        primaryText.setWidth(this.width);
        if(secondaryText != null)
            secondaryText.setWidth(this.width);
    }

    private void updateLayout()
    {
        if(secondaryShown)
        {
            if(secondaryText == null)
            {
                // Placed at y 32, just below the 32-pixel base height that the 48-pixel height
                // makes room for.
                secondaryText = new WrappedText(0, 32, width, BitmapFont.getGreyFont(), "");
                secondaryText.alignment = 1;
            }
            addChild(secondaryText);
            setHeight(48);
        } else
        {
            // The created line is kept after removal, so its text is still there when it is shown
            // again.
            if(secondaryText != null)
                removeChild(secondaryText);
            setHeight(32);
        }
    }

    public ToggleLabel(int x, int y, int width, boolean secondaryShown)
    {
        super(x, y, width, 32);
        this.secondaryShown = secondaryShown;
        iconNormal = VideoFeed.getIcon(27);
        iconHighlighted = VideoFeed.getIcon(28);
        iconOffset = (width - iconNormal.getWidth()) / 2;
        TextMetrics normal = BitmapFont.getDefaultFont();
        // Centres the text on the icon, plus the 2 pixels the icon is drawn down by in paint; for
        // example, icon 28 and font 12 give (28 - 12) / 2 + 2 = 10.
        int offsetY = (iconNormal.getImageHeight() - normal.getHeight()) / 2 + 2;
        primaryText = new WrappedText(0, offsetY, width, normal, "");
        addChild(primaryText);
        extraText = new WrappedText(18, offsetY, 30, normal, "");
        addChild(extraText);
        // Runs last so the secondary line is added with the width already set up above.
        updateLayout();
    }
}
