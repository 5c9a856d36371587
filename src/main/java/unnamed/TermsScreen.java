/*
 * Scrollable terms screen: a WrappedText body inside a ScrollWidget placed below the header, with
 * the text and title set by callers.
 */
package unnamed;

public final class TermsScreen extends ContentPanel {
    private ScrollWidget content;
    private WrappedText body;

    public final void setText(String text) {
        this.body.setText(text);
    }

    public final void setTitle(String title) {
        super.header.setText(title);
    }

    public final void onFocusChanged(boolean focus) {
        // Leaving the screen rewinds the scroll, so the next visit starts at the top.
        if (!focus) {
            content.model.scrollToStart();
            content.syncScrollPosition();
        }
    }

    public final void onPressed(int cmd) {
        switch (cmd) {
            case 72:
                owner.setCurrentScreen(previousScreen);
                break;
        }
    }

    public final int checkKeyAction(KeyEvent event) {
        // Repeats are ignored; navigation 1 and 2 are passed straight to scrollStep as the
        // direction.
        if (!event.isRepeat()) {
            switch (event.navigation) {
                case 1:
                case 2:
                    content.model.scrollStep(event.navigation);
                    return -2;
            }
        }
        return -1;
    }

    public TermsScreen(SoftKeyScreen owner, Menu source, AppState state) {
        super(owner, source, state, "Terms of Use");
        content = new ScrollWidget(0, 0, 0, 0, false);
        body = new WrappedText(0, 0, 0, BitmapFont.getBoldWhiteFontAlt(), "");
        layoutChildren();
        content.appendChild(body);
        content.appendChild(new WrappedText(0, 0, BitmapFont.getBoldWhiteFontAlt(), ""));
        addChild(content);
    }

    public final void layoutChildren() {
        body.setBounds(4, 0, width - 16, body.height);
        // Content fills the area below the header with 4-pixel margins, and the body inside it is
        // inset 4 pixels and sized to width - 16.
        content.setBounds(super.header.x + 4, super.header.getBottom() + 4, width - 8, owner.getContentHeight() - super.header.getBottom() - 8);
    }
}
