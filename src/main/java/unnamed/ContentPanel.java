/*
 * Base screen panel that stacks a title image bar and a header text field at the top of its
 * owner's content area and leaves the space below to subclasses. The empty and constant-returning
 * methods are hooks that subclasses override for thumbnails, video, showing and layout. setState
 * swaps in new state and rebuilds the owner's menu when this panel is on screen. onBoundsChanged
 * keeps the two top widgets as wide as the panel before calling layoutChildren.
 */
package unnamed;

public class ContentPanel extends UiNode
{

    public ImageWidget titleBar;
    public TextInput header;
    public SoftKeyScreen owner;
    public ContentPanel previousScreen;
    public Menu source;
    public AppState state;
    public boolean showBackground;
    public boolean showPattern;

    public boolean showsBackground()
    {
        return showBackground;
    }

    public boolean canSelect()
    {
        return true;
    }

    public int getThumbnailY()
    {
        return 0;
    }

    public int getThumbnailX()
    {
        return 0;
    }

    public VideoFeed getContentImage()
    {
        return null;
    }

    public VideoEntry getVideo()
    {
        return null;
    }

    public ContentPanel(SoftKeyScreen owner, Menu source, AppState state)
    {
        this(owner, source, state, null);
    }

    public void onCanvasHidden()
    {
    }

    public void onShow()
    {
    }

    public void layoutChildren()
    {
    }

    public void onCanvasShown()
    {
    }

    public void onPressed(int command)
    {
    }

    public final void setState(AppState state)
    {
        this.state = state;
        // Only the panel currently on screen rebuilds its menu, and not while a dismiss is
        // pending; the top menu is popped and replaced with one built from the new state's fields.
        if (owner.currentScreen == this && !owner.dismissPending)
        {
            owner.popMenu();
            owner.pushMenu(this, source, state.username, state.maxLength, state.language, state.flags, false);
        }
    }

    public final void paintForeground(CanvasGraphics g, int x, int y)
    {
        if (showPattern)
        {
            VideoFeed image = VideoFeed.getIcon(0x25);
            // Tiles the icon over the whole panel, with one extra tile per axis for the remainder:
            // width 240 with a 15-pixel icon gives 240/16+1 = 16 columns.
            int x_count = width / (image.getWidth() + 1) + 1;
            int y_count = height / (image.getImageHeight() + 1) + 1;

            for (int y_off = 0; y_off < y_count; y_off++)
            {
                for (int x_off = 0; x_off < x_count; x_off++)
                {
                    g.drawImage(image,
                                x + (x_off * image.getWidth()),
                                y + (y_off) * image.getImageHeight());
                }
            }
        }
    }

    public ContentPanel(SoftKeyScreen owner, Menu source, AppState state, String title)
    {
        super(0, 0, owner.width, owner.getContentHeight());
        showBackground = true;

        this.owner = owner;
        this.source = source;
        this.state = state;

        titleBar = new ImageWidget(0, 0, width);
        titleBar.setImage(VideoFeed.getIcon(0));
        addChild(titleBar);

        // Without a title, the header is created with no text.
        if (title != null)
        {
            header = new TextInput(0, titleBar.getBottom(), width, title);
        }

        else
        {
            header = new TextInput(0, titleBar.getBottom(), width);
        }
        addChild(header);
    }

    public void onBoundsChanged(int oldx, int oldy, int oldw, int oldh)
    {
        // A move that keeps the size skips the relayout.
        if (oldw != width || oldh != height)
        {
            titleBar.setWidth(width);
            header.setWidth(width);
            layoutChildren();
        }
    }
}
