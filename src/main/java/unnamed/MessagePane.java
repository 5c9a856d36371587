/*
 * A rounded dialog panel whose pane type chooses its title, its button labels and its command
 * codes. One of the two constructors that take flags creates the title and body text nodes; the
 * caller then calls configure or setContent before the panel is shown. The five-argument
 * constructor also adds a detail text area and the six-argument one adds a progress area, and
 * neither adds both. The label and command getters read only the type stored by configure.
 */
package unnamed;

public class MessagePane extends UiNode {
    /**
     * Set only by configure. It stays zero until then, and the getters treat zero like any
     * unlisted type.
     */
    private int paneType;
    public CenteredMenu titleText;
    public CenteredMenu bodyText;
    public WrappedText detailText;
    public ProgressArea progressArea;

    public MessagePane(int x, int y, int w, int h) {
        super(x, y, w, h);
    }

    /**
     * The outer fill is then covered by a second rounded fill inset 2 pixels on each side, which
     * leaves a 2-pixel border.
     */
    public final void paint(CanvasGraphics cg, int dx, int dy) {
        cg.setColor(16777215);
        cg.fillRoundRect(dx, dy, this.width, this.height, 16, 16);
        cg.setColor(3355443);
        cg.fillRoundRect(dx + 2, dy + 2, this.width - 4, this.height - 4, 16, 16);
    }

    /**
     * Needs titleText and bodyText, so the panel must come from a constructor that creates them.
     * It leaves paneType unchanged.
     */
    public void setContent(VideoFeed feed) {
        this.titleText.layoutLines(feed.getLoadingLabel());
        this.bodyText.layoutLines(feed.title);
    }

    public String getPrimaryLabel() {
        switch(this.paneType) {
            case 1:
            case 9:
            case 17:
                return "Continue";
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 18:
            case 19:
            case 20:
            case 22:
            case 23:
            default:
                return "OK";
            case 21:
                return "Upgrade";
        }
    }

    /**
     * Pairs with getSecondaryCommand: the same types 1, 17 and 21 get a label here, and every
     * other type gets an empty string.
     */
    public String getSecondaryLabel() {
        switch(this.paneType) {
            case 1:
            case 17:
                return "Cancel";
            case 21:
                return "Continue";
            default:
                return "";
        }
    }

    /**
     * Returns -1 for exactly the types that get an empty secondary label.
     */
    public int getSecondaryCommand() {
        switch(this.paneType) {
            case 1:
            case 17:
            case 21:
                return 29;
            default:
                return -1;
        }
    }

    /**
     * Types without a case of their own, including unlisted values, reach the default and return
     * 29, like most of the listed types.
     */
    public int getPrimaryCommand() {
        switch(this.paneType) {
            case 1:
                return 24;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 14:
            case 15:
            case 16:
            case 18:
            case 19:
            case 20:
            case 22:
            case 23:
            default:
                return 29;
            case 7:
                return 31;
            case 11:
                return 52;
            case 12:
                return 56;
            case 13:
                return 54;
            case 17:
                return 25;
            case 21:
                return 83;
        }
    }

    /**
     * The body and title are centred by layoutLines, while the detail is only wrapped. detailText
     * exists only when the five-argument constructor was used. Types 20 and 23, and any unlisted
     * type, reach Assert.fail after paneType, body and detail have already been set, and the title
     * keeps its old text.
     */
    public void configure(int type, String body, String detail) {
        this.paneType = type;
        this.bodyText.layoutLines(body);
        this.detailText.setText(detail);
        switch(type) {
            case 1:
            case 2:
            case 17:
                this.titleText.layoutLines("Login");
                return;
            case 3:
                this.titleText.layoutLines("Upload");
                return;
            case 4:
                this.titleText.layoutLines("Connection error");
                return;
            case 5:
                this.titleText.layoutLines("No videos found");
                return;
            case 6:
            case 7:
            case 10:
                this.titleText.layoutLines("Share");
                return;
            case 8:
                this.titleText.layoutLines("Help");
                return;
            case 9:
                this.titleText.layoutLines("Videos won't play");
                return;
            case 11:
            case 12:
            case 13:
                this.titleText.layoutLines("Blank entry");
                return;
            case 14:
            case 15:
                this.titleText.layoutLines("Flag Video");
                return;
            case 16:
                this.titleText.layoutLines("Logout");
                return;
            case 18:
                this.titleText.layoutLines("No contacts");
                return;
            case 19:
                this.titleText.layoutLines("Error");
                return;
            case 20:
            case 23:
            default:
                Assert.fail((new StringBuffer()).append("unrecognised pane type ").append(type).toString());
                return;
            case 21:
                this.titleText.layoutLines("New version available");
                return;
            case 22:
                this.titleText.layoutLines("Set permissions");
        }
    }

    /**
     * Places the title at y 12 and a body of at most two lines at y 32, inset 8 pixels on each
     * side. A 140-pixel-high progress area goes at y 56. detailText stays null here, although
     * configure writes to it.
     */
    public MessagePane(int x, int y, int w, int h, boolean hasActions, boolean hasSecondAction) {
        this(x, y, w, h);
        this.titleText = new CenteredMenu(0, 12, w, BitmapFont.getBoldWhite14Font(), "");
        this.addChild(this.titleText);
        this.bodyText = new CenteredMenu(8, 32, w - 16, 2, BitmapFont.getBoldYellow12FontAlt(), "");
        this.addChild(this.bodyText);
        this.progressArea = new ProgressArea(0, 56, w, 140);
        this.addChild(this.progressArea);
    }

    /**
     * Uses the same title and body as the six-argument constructor. A wrapped detail text at y 66
     * takes the place of the progress area, which stays null.
     */
    public MessagePane(int x, int y, int w, int h, boolean hasDetail) {
        this(x, y, w, h);
        this.titleText = new CenteredMenu(0, 12, w, BitmapFont.getBoldWhite14Font(), "");
        this.addChild(this.titleText);
        this.bodyText = new CenteredMenu(8, 32, w - 16, 2, BitmapFont.getBoldYellow12FontAlt(), "");
        this.addChild(this.bodyText);
        this.detailText = new WrappedText(10, 66, w - 16, BitmapFont.getBoldWhiteFont(), "");
        this.addChild(this.detailText);
    }
}
