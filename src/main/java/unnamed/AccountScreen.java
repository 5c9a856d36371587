/*
 * Account screen with five focusable rows (favorites, playlists, subscriptions, my videos,
 * received videos) stacked under the header. Playlists and subscriptions start unknown and are
 * fetched one at a time through owner.app.handleCommand. setPlaylists and setSubscriptions store
 * the results and put counts on the rows. Key navigation moves focus between rows, and selecting a
 * row returns a command code. For the playlist and subscription codes, onPressed fills the owner's
 * shared list menu from the stored vectors, and the getSelected methods map the menu's selected
 * index back into the same vector.
 */
package unnamed;

import java.util.Vector;

public final class AccountScreen extends ContentPanel {
    /**
     * Loaded playlist feeds; null means not fetched yet, which is the case fetchMissingLists and
     * the "Checking..." row text follow (subscriptions works the same way).
     */
    private Vector playlists;
    private Vector subscriptions;
    private ToggleLabel favoritesRow;
    private ToggleLabel playlistsRow;
    private ToggleLabel subscriptionsRow;
    private ToggleLabel myVideosRow;
    private ToggleLabel receivedRow;
    /**
     * Index into rows of the focused row, 0 to 4, or -1 until the screen first gains focus.
     */
    private int selectedIndex;
    /**
     * Rows in display order; this order fixes both the layout and the row-to-command mapping in
     * checkKeyAction.
     */
    private Vector rows;

    public final VideoFeed getSelectedSubscription() {
        owner.flushDismiss();
        // onPressed added the menu items in vector order, so the menu's selected index is also the
        // index into subscriptions.
        return (VideoFeed) subscriptions.elementAt(owner.listMenu.getSelectedIndex());
    }

    public final VideoFeed getSelectedPlaylist() {
        owner.flushDismiss();
        // Same index correspondence as getSelectedSubscription, here against the playlists vector.
        return (VideoFeed) playlists.elementAt(owner.listMenu.getSelectedIndex());
    }

    public final void onPressed(int cmd) {
        switch (cmd) {
            case 47:
                // Nothing is shown while the list is still null or empty.
                if (playlists != null && playlists.size() != 0) {
                    ListDialog menu = owner.listMenu;
                    menu.clearItems();
                    menu.setTitle("Playlists");
                    // Each feed's videoId becomes the item label and every item carries command
                    // 57; the chosen entry is recovered later through getSelectedPlaylist.
                    for (int i = 0; i < playlists.size(); i++)
                        menu.addItem(((VideoFeed) playlists.elementAt(i)).videoId, 57);

                    owner.showListMenu();
                }
                break;
            case 48:
                if (subscriptions != null && subscriptions.size() != 0) {
                    ListDialog menu = owner.listMenu;
                    menu.clearItems();
                    menu.setTitle("Subscriptions");
                    for (int i = 0; i < subscriptions.size(); i++)
                        menu.addItem(((VideoFeed) subscriptions.elementAt(i)).videoId, 58);

                    owner.showListMenu();
                }
                break;
        }
    }

    public final void layoutChildren() {
        // First pass stacks the rows tightly, starting 2 pixels below the header, and records
        // where the last row ends.
        int y = header.getBottom() + 2;
        for (int i = 0; i < rows.size(); i++) {
            ToggleLabel row = (ToggleLabel) rows.elementAt(i);
            // Secondary text is shown only in portrait, which changes row heights and so the
            // stacking.
            row.setSecondaryShown(owner.isPortrait());
            row.setWidth(width);
            row.setY(y);
            y = row.getBottom() + 0;
        }

        // spread the remaining height evenly between the rows
        int spacing = (owner.getContentHeight() - y) / (rows.size() - 1);
        // Row i moves down by i * spacing, so the first row stays put and every gap grows by the
        // same amount. For example, rows ending at y = 200 with a content height of 240 give
        // spacing 40 / 4 = 10 and offsets 0, 10, 20, 30, 40, so the last row ends at 240.
        for (int i = 0; i < rows.size(); i++) {
            ToggleLabel row = (ToggleLabel) rows.elementAt(i);
            row.setY(row.y + i * spacing);
        }
    }

    public final int checkKeyAction(KeyEvent event) {
        // Repeats are ignored, so holding a key moves focus only once. Returning -2 means the key
        // was consumed and -1 means it was not.
        if (!event.isRepeat()) {
            switch (event.navigation) {
                case 1:
                    if (selectedIndex > 0) {
                        ((UiNode) rows.elementAt(selectedIndex)).setFocused(false);
                        selectedIndex--;
                        ((UiNode) rows.elementAt(selectedIndex)).setFocused(true);
                        return -2;
                    }
                    break;
                case 2:
                    // 4 is the last index of the five rows.
                    if (selectedIndex < 4) {
                        ((UiNode) rows.elementAt(selectedIndex)).setFocused(false);
                        selectedIndex++;
                        ((UiNode) rows.elementAt(selectedIndex)).setFocused(true);
                        return -2;
                    }
                    break;
                case 7:
                    // Selecting maps the focused row's index to a command code; 47 and 48 are the
                    // codes that onPressed handles to open the playlist and subscription menus.
                    switch (selectedIndex) {
                        case 0:
                            return 42;
                        case 1:
                            return 47;
                        case 2:
                            return 48;
                        case 3:
                            return 45;
                        case 4:
                            return 46;
                    }
            }
        }
        return -1;
    }

    /**
     * Requests one list at a time: playlists first, with command 43. When they arrive,
     * setPlaylists calls back here and subscriptions are requested with 44. With both loaded,
     * nothing happens.
     */
    private void fetchMissingLists() {
        if (playlists != null) {
            if (subscriptions == null) {
                owner.app.handleCommand(44);
                return;
            }
        } else {
            owner.app.handleCommand(43);
        }
    }

    public final void onFocusChanged(boolean focus) {
        if (focus) {
            // Only the first focus highlights the first row; later focus keeps the previous
            // selection.
            if (selectedIndex == -1) {
                favoritesRow.setFocused(true);
                selectedIndex = 0;
            }
            fetchMissingLists();
        }
    }

    public final void setPlaylists(Vector playlists) {
        this.playlists = playlists;
        // The count replaces the "Checking..." text, and the following call starts the
        // subscriptions fetch if that list is still missing.
        playlistsRow.setPrimaryText((new StringBuffer()).append("Playlists (").append(playlists.size()).append(")").toString());
        playlistsRow.setSecondaryText("");
        fetchMissingLists();
    }

    public final void setSubscriptions(Vector subscriptions) {
        this.subscriptions = subscriptions;
        subscriptionsRow.setPrimaryText((new StringBuffer()).append("Subscriptions (").append(subscriptions.size()).append(")").toString());
        subscriptionsRow.setSecondaryText("");
    }

    public final void setUserName(String name) {
        header.setText((new StringBuffer()).append("My Account : ").append(name).toString());
    }

    public AccountScreen(SoftKeyScreen owner, Menu source, AppState state) {
        super(owner, source, state, "My Account");
        selectedIndex = -1;
        // These starting positions are provisional; the layoutChildren call at the end
        // redistributes them.
        favoritesRow = new ToggleLabel(0, header.getBottom() + 2, width, true);
        favoritesRow.setPrimaryText("Favorites");
        favoritesRow.setSecondaryText("");
        addChild(favoritesRow);
        playlistsRow = new ToggleLabel(0, favoritesRow.getBottom() + 0, width, true);
        playlistsRow.setPrimaryText("Playlists");
        playlistsRow.setSecondaryText("Checking...");
        addChild(playlistsRow);
        subscriptionsRow = new ToggleLabel(0, playlistsRow.getBottom() + 0, width, true);
        subscriptionsRow.setPrimaryText("Subscriptions");
        subscriptionsRow.setSecondaryText("Checking...");
        addChild(subscriptionsRow);
        myVideosRow = new ToggleLabel(0, subscriptionsRow.getBottom() + 0, width, true);
        myVideosRow.setPrimaryText("My Videos");
        myVideosRow.setSecondaryText("Videos that you have uploaded.");
        addChild(myVideosRow);
        receivedRow = new ToggleLabel(0, myVideosRow.getBottom() + 0, width, true);
        receivedRow.setPrimaryText("Received Videos");
        receivedRow.setSecondaryText("Videos shared by other YouTube users.");
        addChild(receivedRow);
        rows = new Vector();
        rows.addElement(favoritesRow);
        rows.addElement(playlistsRow);
        rows.addElement(subscriptionsRow);
        rows.addElement(myVideosRow);
        rows.addElement(receivedRow);
        layoutChildren();
    }

    /**
     * Returns both lists to the unloaded state, so the next focus gain fetches them again.
     */
    public final void clearAccountData() {
        playlists = null;
        playlistsRow.setPrimaryText("Playlists");
        playlistsRow.setSecondaryText("Checking...");
        subscriptions = null;
        subscriptionsRow.setPrimaryText("Subscriptions");
        subscriptionsRow.setSecondaryText("Checking...");
    }

    public final boolean canSelect() {
        return true;
    }
}
