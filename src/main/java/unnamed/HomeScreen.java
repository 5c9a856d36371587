/*
 * Shows a home screen with a featured video panel above three menu rows, all stacked in one
 * vertical column and each centred horizontally. Arrow-key navigation moves focus through the four
 * entries of `items`, and activation turns the focused entry into a command id. `items` and
 * `selectedIndex` are the shared state that `checkKeyAction` reads. The constructor must fill
 * `items` before it calls `layoutChildren`, because layout walks that vector. Until
 * `setFeaturedSource` or `showFeaturedUnavailable` runs, the featured panel stays in its loading
 * state.
 */
package unnamed;

import java.util.Vector;

public final class HomeScreen extends ContentPanel {
    private ToggleLabel searchItem;
    private ToggleLabel popularItem;
    private ToggleLabel accountItem;
    private WrappedText titleLabel;
    private VideoDetailScreen featuredVideo;
    private Vector items;
    /**
     * Index into `items`. It is -1 until the screen first gains focus and stays within 0..3 after
     * that.
     */
    private int selectedIndex;

    public final boolean animate(int elapsed) {
        return false;
    }

    public final void showFeaturedUnavailable() {
        this.featuredVideo.showNoInfo();
    }
    
    public final void onShow() {
        this.featuredVideo.updateThumbnail();
    }

    public final void showFeaturedLoading() {
        this.featuredVideo.showLoading();
    }

    public final VideoEntry getVideo() {
        return this.featuredVideo.video;
    }
    
    public final int getThumbnailX() {
        // The +4 and -4 cancel out, so the x is the panel's own x. The y below is the panel's y
        // plus 1; for example, a panel at y 50 gives 51.
        return this.featuredVideo.x + 4 - 4;
    }
    
    public final int getThumbnailY() {
        return this.featuredVideo.y + 4 - 3;
    }

    public final void setFeaturedSource(VideoEntry entry) {
        this.featuredVideo.setVideo(entry);
    }

    public final void onFocusChanged(boolean focus) {
        // The first focus goes to Search (index 1), not to the featured video. The branch runs
        // only once, because `selectedIndex` is no longer -1 afterwards.
        if (focus && this.selectedIndex == -1) {
            this.searchItem.setFocused(true);
            this.selectedIndex = 1;
        }
    }

    /**
     * Repeated key events are ignored. The method returns -2 when a key only moved focus, a
     * command id on activation, and -1 otherwise.
     */
    public final int checkKeyAction(KeyEvent event) {
        if (!event.isRepeat()) {
            switch (event.navigation) {
            case 1:
                // Navigation 1 moves focus to the previous entry. At index 0 the key is not
                // consumed, so the method returns -1.
                if (this.selectedIndex > 0) {
                    ((UiNode)this.items.elementAt(this.selectedIndex)).setFocused(false);
                    this.selectedIndex--;
                    ((UiNode)this.items.elementAt(this.selectedIndex)).setFocused(true);
                    return -2;
                }
                break;
            case 2:
                // The bound 3 matches the four entries in `items`. At index 3, navigation 2 falls
                // through and the method returns -1.
                if (this.selectedIndex < 3) {
                    ((UiNode)this.items.elementAt(this.selectedIndex)).setFocused(false);
                    this.selectedIndex++;
                    ((UiNode)this.items.elementAt(this.selectedIndex)).setFocused(true);
                    return -2;
                }
                break;
            case 7:
                // Command ids for the featured video, Search, Popular Videos and My Account
                switch (this.selectedIndex) {
                case 0:
                    return 6;
                case 1:
                    return 81;
                case 2:
                    return 8;
                case 3:
                    return 40;
                }
            }
        }
        return -1;
    }

    public final void layoutChildren() {
        // In landscape the featured info bar, the title and the account row's secondary text are
        // hidden, so the column starts under the header instead of under the title.
        final boolean portrait = this.owner.isPortrait();
        this.featuredVideo.setInfoBarShown(portrait);
        this.titleLabel.setVisible(portrait);
        this.accountItem.setSecondaryShown(portrait);
        
        int nextY = 0;
        if (!portrait) {
            nextY = this.header.getBottom() + 2;
        } else {
            nextY = this.titleLabel.getBottom() + 2;
        }
        
        // Rows are 4 px apart in portrait and 2 px apart in landscape.
        int spacing = 4;
        if (!portrait) {
            spacing = 2;
        }
        for (int i = 0; i < this.items.size(); i++) {
            UiNode child = (UiNode)this.items.elementAt(i);
            // Centres each child horizontally. For example, a width of 240 and a child width of
            // 232 give x = 4. Each child's bottom plus the spacing becomes the next y.
            child.setBounds((this.width - child.width) / 2, nextY, child.width, child.height);
            nextY = child.getBottom() + spacing;
        }
    }

    public HomeScreen(SoftKeyScreen owner, Menu menu, AppState state) {
        super(owner, menu, state, "Home");
        // Marks that nothing has been focused yet; `onFocusChanged` relies on this.
        this.selectedIndex = -1; 
        this.titleLabel = new WrappedText(4, this.header.getBottom() + 2, BitmapFont.getBoldWhiteFont(), "Featured video");
        this.addChild(this.titleLabel);
        this.featuredVideo = new VideoDetailScreen((this.width - 232) / 2, this.titleLabel.getBottom() + 2, 232, 94);
        this.addChild(this.featuredVideo);
        this.searchItem = new ToggleLabel(0, this.featuredVideo.getBottom() + 4, this.width, false);
        this.searchItem.setPrimaryText("Search");
        this.addChild(this.searchItem);
        this.popularItem = new ToggleLabel(0, this.searchItem.getBottom() + 4, this.width, false);
        this.popularItem.setPrimaryText("Popular Videos");
        this.addChild(this.popularItem);
        this.accountItem = new ToggleLabel(0, this.popularItem.getBottom() + 4, this.width, true);
        this.accountItem.setPrimaryText("My Account");
        this.accountItem.setSecondaryText("Your uploaded videos, playlists etc");
        this.addChild(this.accountItem);
        // The order of insertion fixes the indices 0..3 that `checkKeyAction` maps to commands.
        this.items = new Vector();
        this.items.addElement(this.featuredVideo);
        this.items.addElement(this.searchItem);
        this.items.addElement(this.popularItem);
        this.items.addElement(this.accountItem);
        // This recomputes the positions given above, now that `items` is filled.
        this.layoutChildren();
        this.featuredVideo.showLoading();
    }
}
