package unnamed;

public final class ShareScreen extends ContentPanel {
    private VideoDetailScreen list;
    private ToggleLabel youtubeRow;
    private ToggleLabel emailRow;
    private CanvasGraphics shareRequest;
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

    public final boolean handleKey(int code) {
        return false;
    }

    public final void setItem(VideoEntry item) {
        this.item = item;
        list.setVideo(item);
        list.updateThumbnail();
    }

    public ShareScreen(SoftKeyScreen app, Menu owner, AppState parent) {
        super(app, owner, parent, "Share");
        selectedMode = -1;
        int y = header.getBottom();
        list = new VideoDetailScreen((width - 232) / 2, y + 7, 232, 94);
        addChild(list);
        y += list.height + 10 + 8;
        emailRow = new ToggleLabel(0, y, width, false);
        emailRow.setPrimaryText("Share by email");
        addChild(emailRow);
        y += emailRow.height + 10;
        youtubeRow = new ToggleLabel(0, y, width, false);
        youtubeRow.setPrimaryText("Share with YouTube contact");
        addChild(youtubeRow);
    }

    public final String getEmail() {
        return shareRequest.getEmail();
    }

    private void sendShare() {
        if (shareRequest == null)
            shareRequest = new CanvasGraphics(owner.app);
        shareRequest.showEmailForm();
    }

    public final void onPressed(int cmd) {
        switch (cmd) {
            case 52:
                sendShare();
                break;
            case 51:
                owner.showMenu(11, "Email", "Please enter a valid email.");
                break;
        }
    }

    public final int checkKeyAction(KeyEvent event) {
        switch (event.command) {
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
                if (selectedMode != 0) {
                    sendShare();
                } else {
                    return 19;
                }
        }
        return -1;
    }

    public final void onFocusChanged(boolean focus) {
        if (focus && selectedMode == -1) {
            emailRow.setFocused(true);
            selectedMode = 1;
        }
    }
}
