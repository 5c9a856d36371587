/*
 * Focusable list row for one video: the title, cut to fit, sits on the left and a label is
 * right-aligned in a second font, with a rounded outline when the row is focused. The title is
 * fitted again whenever the bounds change. The constructor clears playable for files ending in 3gp
 * on one platform family unless debug mode is on.
 */
package unnamed;

public final class VideoListItem extends UiNode
{
    private VideoFeed video;
    private String label;
    private String titleText;
    public boolean playable;
    public TextMetrics titleFont;
    public TextMetrics labelFont;

    public final boolean isFocusable()
    {
        return true;
    }

    public final boolean canSelect()
    {
        return true;
    }

    public final String getPath()
    {
        return video.getFullUrl();
    }

    public static String getBaseName(String fileName)
    {
        // Requires a separator and a later dot: "/videos/clip.3gp" yields "clip".
        int slashIdx = fileName.lastIndexOf(VideoFileBrowser.fileSeparator.charAt(0));
        Assert.check("Couldn't find separator in video path", slashIdx != -1);

        int dotIdx = fileName.lastIndexOf('.');
        Assert.check("Last extension index not after last separator index", dotIdx > slashIdx);

        return fileName.substring(slashIdx + 1, dotIdx);
    }

    public final void onBoundsChanged(int oldx, int oldy, int oldw, int oldh)
    {
        // The title gets the width minus the label and 12 pixels of margin.
        titleText = Assert.fitText(video.queryParams,
                                   titleFont,
                                   this.width - labelFont.stringWidth(label) - 2 * 6,
                                   false);
    }

    public final void paint(CanvasGraphics g, int x, int y)
    {
        if (focused)
        {
            g.setColor(0xffdf8c);
            g.drawRoundRect(x, y, width - 2, height - 1, 4, 4);
        }

        titleFont.drawString(g, titleText, x + 4, y + 2);
        labelFont.drawString(g, label, x + (width - labelFont.stringWidth(label) - 4), y + 2);
    }

    public VideoListItem(VideoFeed video, String label, int width)
    {
        this.video = video;
        this.label = label;

        titleFont = BitmapFont.getBoldWhite14Font();
        labelFont = BitmapFont.getBoldYellow14Font();

        // The row is one line of the title font plus 4 pixels high.
        setBounds(0, 0, width, titleFont.getHeight() + 4);
        titleText = Assert.fitText(video.queryParams,
                                   titleFont,
                                   width - labelFont.stringWidth(label) - 2 * 6,
                                   false);

        boolean incompatible = false;

        // The extension check ignores case, but the platform identifier must contain that exact
        // text.
        if (!AppSettings.isDebugMode() &&
            AppSettings.getPlatformId().indexOf("Sony_Ericsson") != -1 &&
            video.queryParams.toLowerCase().endsWith("3gp"))
        {
            incompatible = true;
        }

        playable = !incompatible;
    }
}
