/*
 * Share screen that shows the chosen video's detail panel above two rows: share by email and share
 * with a YouTube contact. selectedMode records the focused row (1 for email, 0 for contact, -1 for
 * none yet). Navigation 1 and 2 move focus between the rows. Select either opens the lazily
 * created email form or returns command 19 for the contact row.
 */
package unnamed;

public final class ShareScreen extends ContentPanel {
    private VideoDetailScreen videoPanel;
    private ToggleLabel youtubeRow;
    private ToggleLabel emailRow;
    private CanvasGraphics emailForm;
    private int selectedMode;
    private VideoEntry item;

    public final String getTitle() {
        return item.title;
    }

    public final String getSubtitle() {
        return item.thumbnailId;
    }

    public final VideoEntry getVideo() {
        return item;
    }

    public final boolean canSelect() {
        return true;
    }

    public final boolean animate(int elapsed) {
        return false;
    }

    public final void setItem(VideoEntry item) {
        this.item = item;
        videoPanel.setVideo(item);
        videoPanel.updateThumbnail();
    }

    public ShareScreen(SoftKeyScreen owner, Menu source, AppState state) {
        super(owner, source, state, "Share");
        selectedMode = -1;
        int y = header.getBottom();
        // The 232 by 94 panel is centred horizontally; for example, a width of 240 gives x = 4.
        videoPanel = new VideoDetailScreen((width - 232) / 2, y + 7, 232, 94);
        addChild(videoPanel);
        // Leaves 18 pixels between the bottom of the panel and the email row.
        y += videoPanel.height + 10 + 8;
        emailRow = new ToggleLabel(0, y, width, false);
        emailRow.setPrimaryText("Share by email");
        addChild(emailRow);
        y += emailRow.height + 10;
        youtubeRow = new ToggleLabel(0, y, width, false);
        youtubeRow.setPrimaryText("Share with YouTube contact");
        addChild(youtubeRow);
    }

    /**
     * Depends on showEmailForm having run at least once, since emailForm is created there.
     */
    public final String getEmail() {
        return emailForm.getEmail();
    }

    private void showEmailForm() {
        // Created once and reused, so text entered in the form stays available to getEmail.
        if (emailForm == null)
            emailForm = new CanvasGraphics(owner.app);
        emailForm.showEmailForm();
    }

    public final void onPressed(int cmd) {
        switch (cmd) {
            case 52:
                showEmailForm();
                break;
            case 51:
                owner.showMenu(11, "Email", "Please enter a valid email.");
                break;
        }
    }

    public final int checkKeyAction(KeyEvent event) {
        switch (event.navigation) {
            case 1:
                if (selectedMode != 1) {
                    selectedMode = 1;
                    youtubeRow.setFocused(false);
                    emailRow.setFocused(true);
                    return -2;
                }
                break;
            case 2:
                if (selectedMode != 0) {
                    selectedMode = 0;
                    emailRow.setFocused(false);
                    youtubeRow.setFocused(true);
                    return -2;
                }
                break;
            case 7:
                // With no row focused yet (-1), select also opens the email form.
                if (selectedMode != 0) {
                    showEmailForm();
                } else {
                    return 19;
                }
        }
        return -1;
    }

    public final void onFocusChanged(boolean focus) {
        // On first focus the email row is highlighted, matching selectedMode 1.
        if (focus && selectedMode == -1) {
            emailRow.setFocused(true);
            selectedMode = 1;
        }
    }
}
