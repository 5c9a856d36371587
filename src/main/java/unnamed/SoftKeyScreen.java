/*
 * Acts as the root container: it holds the current content screen, three pop-up dialogs and two
 * soft-key labels over a bottom bar. Parallel stacks of screens, menus, left and right labels,
 * left and right commands, and placeholders are pushed together by `pushMenu` and popped together
 * by `popMenu`. The top entries decide which labels are shown and which commands the keys return.
 * `state` tells whether the top screen or its menu has focus, and `dismissPending` marks a pop-up
 * sitting on top that `flushDismiss` removes before anything new is shown. While `dirty` is set,
 * `getViewport` returns null; `renderTree` clears the flag.
 */
package unnamed;

import java.util.Vector;

public final class SoftKeyScreen extends UiNode {
    public VideoController app;
    public TextMetrics font;
    public ContentPanel currentScreen;
    /**
     * 0 means the top screen has focus; 1 or 2 means the top menu is open (see `isMenuOpen`).
     * Leaving state 2 also drops the top `menuStack` entry.
     */
    private int state;
    private WrappedText rightLabel;
    private WrappedText leftLabel;
    public MessagePane commandMenu;
    public MessagePane optionsMenu;
    public ListDialog listMenu;
    /**
     * True while one of the three pop-ups is pushed on top of the stacks. `syncScreen` copies it
     * into the current screen's `showPattern`.
     */
    public boolean dismissPending;
    public boolean fullScreen;
    public int backgroundColor;
    /**
     * Each `pushMenu` adds one entry to each of these stacks, except `placeholders`, which gets
     * two. `popMenu` removes the same amounts.
     */
    private Vector screenStack;
    private Vector menuStack;
    private Vector leftLabels;
    private LongList leftCommands;
    /**
     * The area `getViewport` reports when nothing is dirty. `animate` resets it and
     * `setViewportSize` only grows it.
     */
    private Rect viewport;
    private boolean dirty;
    private Vector rightLabels;
    private LongList rightCommands;
    private Vector placeholders;
    public boolean blackBerry;
    /**
     * Set from the last argument of `pushMenu`. When it is true, the next push pops the top entry
     * first, so that entry is replaced rather than stacked.
     */
    private boolean pendingPop;

    public final boolean animate(int elapsed) {
        // The viewport is 24x24 when a screen is set and empty otherwise. Callers can widen it
        // through `setViewportSize` before the next repaint.
        if (this.currentScreen != null)
            this.viewport.setBounds(0, 0, 24, 24);
        else
            this.viewport.setBounds(0, 0, 0, 0);
        return super.animate(elapsed);
    }
    
    private void layoutChildren() {
        // Centres the 192-wide dialogs on a 180-high box shifted 3 px down. For example, 240x320
        // gives x = 24 and y = 73. The command menu is shorter but shares the same top.
        final int y = (this.height - 180) / 2 + 3;
        final int x = (this.width - 192) / 2;
        
        this.commandMenu.setBounds(x, y, 192, 120);
        this.optionsMenu.setBounds(x, y, 192, 180);
        this.listMenu.setBounds(x, y, 192, 180);
    }

    public static void setActive(boolean flag) {
    }

    public final boolean canSelect() {
        return true;
    }

    public final ProgressArea getProgressArea() {
        return this.commandMenu.progressArea;
    }

    public final int getListSelection() {
        return this.listMenu.getSelectedValue();
    }

    public final void dismiss() {
        this.flushDismiss();
    }

    public final void markDirty() {
        this.dirty = true;
    }

    /**
     * Expects `currentScreen` to be set.
     */
    private void syncScreen() {
        this.dirty = true;
        this.currentScreen.showPattern = this.dismissPending;
    }

    public final void showListMenu() {
        // Each show method first removes any pop-up already pending, so at most one pop-up is
        // stacked at a time. Pushing a null menu means the menu key cannot open a menu over it.
        this.flushDismiss();
        this.dismissPending = true;
        this.pushMenu(this.listMenu, null, "Cancel", 32, "Select", 33, false);
        this.syncScreen();
    }

    public final void showMenu(int type, String body, String detail) {
        this.flushDismiss();
        this.dismissPending = true;
        this.optionsMenu.configure(type, body, detail);
        this.pushMenu(this.optionsMenu, null, this.optionsMenu.getSecondaryLabel(), this.optionsMenu.getSecondaryCommand(), this.optionsMenu.getPrimaryLabel(), this.optionsMenu.getPrimaryCommand(), false);
        this.syncScreen();
    }

    public final void showCommandMenu(VideoFeed message) {
        this.flushDismiss();
        this.dismissPending = true;
        this.commandMenu.setContent(message);
        // Only a Cancel key is offered; the right label is empty and its command is -1.
        this.pushMenu(this.commandMenu, null, "Cancel", 21, "", -1, false);
        ProgressArea progressArea = this.commandMenu.progressArea;
        progressArea.setMode(1);
        progressArea.setAlignment(2);
        this.syncScreen();
    }

    public static void paintBackground(CanvasGraphics g, int startX, int startY, int width, int height) {
        final VideoFeed background = VideoFeed.getIcon(36);
        // Tiles the image horizontally from `startX`. Any height below the image is filled with a
        // flat dark grey.
        for (int x = startX; x < startX + width; x += background.getWidth()) {
            g.drawImage(background, x, startY);
        }
        if (height > background.getImageHeight()) {
            g.setColor(0x363636);
            g.fillRect(startX, startY + background.getImageHeight(), width, height - background.getImageHeight());
        }
    }

    public final void setViewportSize(int minWidth, int minHeight) {
        // Only grows each dimension, so several callers can ask for space between two calls to
        // `animate`.
        if (minWidth > this.viewport.width)
            this.viewport.width = minWidth;
        if (minHeight > this.viewport.height)
            this.viewport.height = minHeight;
    }

    private boolean isWideScreen() {
        // Side soft keys need both the setting and a landscape size; a square screen does not
        // count.
        return AppState.softkeysOnSideInLandscape && this.width > this.height;
    }

    public final boolean isMenuOpen() {
        return this.state == 1 || this.state == 2;
    }

    public final boolean isPortrait() {
        // A square screen counts as portrait.
        return this.height >= this.width;
    }

    private int getLeftCommandId() {
        // Returns -1 when no left label is shown; otherwise it returns the command on top of
        // `leftCommands`.
        return this.leftLabel != null ? (int)this.leftCommands.last() : -1;
    }

    public final void flushDismiss() {
        // The flag is cleared before popping, so a second call does nothing.
        if (this.dismissPending) {
            this.dismissPending = false;
            this.popMenu();
            this.syncScreen();
        }
    }

    public final void onFocusChanged(boolean focused) {
        if (focused) {
            this.dirty = true;
        }
    }

    public final void forwardEvent(int keyCode) {
        if (this.currentScreen != null) {
            this.currentScreen.onPressed(keyCode);
        }
    }

    public final int checkKeyPress(KeyEvent event) {
        // Full-screen mode and open menus do not take soft-key presses; only action 8 in state 0
        // returns the left command.
        if (!this.fullScreen) {
            switch (this.state) {
            case 0:
                if (event.action == 8) {
                    return this.getLeftCommandId();
                }
            }
        }
        return -1;
    }

    public final int checkKeyAction(KeyEvent event) {
        if (!this.fullScreen) {
            // Any key in an open menu forces a full repaint.
            if (this.isMenuOpen()) {
                this.dirty = true;
            }

            switch (this.state) {
            case 0:
                // Reads the top of `menuStack`, so at least one entry must have been pushed. If
                // the top entry has a menu, action 6 opens it and the key is consumed; otherwise
                // action 6 returns the right command when a right label is shown.
                if (this.menuStack.lastElement() != null && event.action == 6) {
                    this.setMode(1);
                    return -2;
                }

                if (event.action == 5) {
                    return this.getLeftCommandId();
                }

                if (event.action == 6 && this.rightLabel != null) {
                    return (int)this.rightCommands.last();
                }
            }
        }
        return -1;
    }

    public SoftKeyScreen(int width, int height, TextMetrics font, TextMetrics boldFont) {
        super(0, 0, width, height);
        // When the platform property starts with the given prefix, `blackBerry` is set. The flag
        // removes the bottom bar from the content height, keeps the labels out of the child list
        // and makes `pushMenu` throw.
        String platform = System.getProperty("microedition.platform");
        if (platform != null && platform.startsWith("RIM ")) {
            this.blackBerry = true;
        }

        // White by default; the constructor that takes a controller sets it to 0.
        this.backgroundColor = 16777215;
        this.screenStack = new Vector();
        this.menuStack = new Vector();
        this.leftLabels = new Vector();
        this.leftCommands = new LongList();
        this.rightLabels = new Vector();
        this.rightCommands = new LongList();
        this.placeholders = new Vector();
        this.font = font;
        // This constructor does not create the dialogs or the viewport; the constructor below
        // does.
        this.state = 0;
    }

    public SoftKeyScreen(VideoController app) {
        this(app.width, app.height, BitmapFont.getBoldWhiteFont(), BitmapFont.getBoldWhiteFontAlt());
        this.app = app;
        this.backgroundColor = 0;
        this.commandMenu = new MessagePane(0, 0, 192, 120, false, false);
        this.optionsMenu = new MessagePane(0, 0, 192, 180, false);
        this.listMenu = new ListDialog(0, 0, 192, 180);
        this.layoutChildren();
        // Created after layout; `animate` and `setViewportSize` need it.
        this.viewport = new Rect();
    }

    public final void onBoundsChanged(int oldx, int oldy, int oldw, int oldh) {
        // The labels are rebuilt first because their positions depend on the new size. The current
        // screen is then resized to the new content height.
        this.updateSoftKeyLabels();
        if (this.currentScreen != null) {
            this.currentScreen.setBounds(0, 0, this.width, this.getContentHeight());
        }

        this.dirty = true;
        this.layoutChildren();
    }

    public final void setCurrentScreen(ContentPanel screen) {
        this.flushDismiss();
        // The screen is resized only when its size does not match.
        if (this.width != screen.width || this.getContentHeight() != screen.height) {
            screen.setBounds(0, 0, this.width, this.getContentHeight());
        }

        if (this.currentScreen != null) {
            // Pops the top stack entry so the new screen takes the place of the old one instead of
            // stacking on it.
            this.popMenu();
        }

        this.currentScreen = screen;
        AppState screenState = this.currentScreen.state;
        // The screen's `AppState` fields fill, in order, the left label, left command, right label
        // and right command.
        this.pushMenu(this.currentScreen, this.currentScreen.source, screenState.username, screenState.maxLength, screenState.language, screenState.flags, false);
        this.currentScreen.setFocused(true);
        this.syncScreen();
    }

    private WrappedText createLabel(String label, int alignFlags) {
        int x = 4;
        // Bit 4 aligns the label to the right edge and bit 32 to the bottom. Any other bits leave
        // the 4 px top-left margin. For example, a width of 240 and a label 40 px wide give x =
        // 196.
        if ((alignFlags & 4) != 0) {
            x = this.width - this.font.stringWidth(label) - 4;
        }

        int y = 4;
        if ((alignFlags & 32) != 0) {
            y = this.height - this.font.getHeight() - 4;
        }

        WrappedText result = new WrappedText(x, y, this.font, label);
        result.color = 0;
        return result;
    }

    public final int getContentHeight() {
        // Leaves room for a bar one font height plus 8 px tall; for example, 320 with a 14 px font
        // gives 298. No bar is reserved when `blackBerry` is set.
        return !this.blackBerry ? this.height - (this.font.getHeight() + 8) : this.height;
    }

    public final Rect getViewport() {
        // Null means the whole tree must be repainted.
        return this.dirty ? null : this.viewport;
    }

    private void updateSoftKeyLabels() {
        if (this.screenStack.size() > 0) {
            this.setRightLabel((String)this.rightLabels.lastElement());
            this.setLeftLabel((String)this.leftLabels.lastElement());
        } else {
            this.setRightLabel(null);
            this.setLeftLabel(null);
        }
    }

    private void restoreSoftKeys() {
        if (this.screenStack.size() > 0) {
            UiNode screen = (UiNode)this.screenStack.lastElement();
            if (screen != null) {
                // Gives the top screen this container's own focus state, then refreshes the labels
                // from the stack tops.
                screen.setFocused(this.focused);
            }
        }
        this.updateSoftKeyLabels();
    }

    public final void popMenu() {
        // Returning to state 0 may already remove a menu entry if the state was 2. After that, one
        // entry is taken from each stack and two from `placeholders`, matching the two nulls
        // `pushMenu` adds.
        this.pendingPop = false;
        this.setMode(0);
        if (this.screenStack.size() > 0) {
            UiNode screen = (UiNode)this.screenStack.lastElement();
            if (screen != null) {
                screen.setFocused(false);
                this.removeChild(screen);
            }
            this.screenStack.removeElementAt(this.screenStack.size() - 1);
        }

        if (this.menuStack.size() > 0) {
            Menu menu = (Menu)this.menuStack.lastElement();
            if (menu != null) {
                menu.setFocused(false);
                this.removeChild(menu);
            }
            this.menuStack.removeElementAt(this.menuStack.size() - 1);
        }

        if (this.leftLabels.size() > 0)
            this.leftLabels.removeElementAt(this.leftLabels.size() - 1);
        if (this.leftCommands.size > 0)
            this.leftCommands.removeAt(this.leftCommands.size - 1);
        if (this.rightLabels.size() > 0)
            this.rightLabels.removeElementAt(this.rightLabels.size() - 1);
        if (this.rightCommands.size > 0)
            this.rightCommands.removeAt(this.rightCommands.size - 1);
        if (this.placeholders.size() > 0) 
            this.placeholders.setSize(this.placeholders.size() - 2);
        this.restoreSoftKeys();
    }

    public final void setMode(int mode) {
        // Opening a menu, or any mode change while one is open, forces a full repaint.
        if (mode == 1 || this.isMenuOpen()) {
            this.dirty = true;
        }
        if (this.state != mode) {
            Menu menu = null;
            if (this.menuStack.size() > 0) {
                menu = (Menu)this.menuStack.lastElement();
            }

            switch (mode) {
            case 0:
                // Hides and unfocuses the top menu; `restoreSoftKeys` then gives the screen back
                // its focus and labels.
                if (menu != null) {
                    menu.setVisible(false);
                    menu.setFocused(false);
                }

                if (this.state == 2) {
                    this.menuStack.removeElementAt(this.menuStack.size() - 1);
                }

                this.restoreSoftKeys();
                break;
            case 1:
            case 2:
                // Shows the menu with this container's focus, takes focus from the top screen and
                // replaces the soft keys with Select and Cancel.
                if (menu != null) {
                    menu.setVisible(true);
                    menu.setFocused(this.focused);
                }

                if (this.screenStack.size() > 0) {
                    UiNode screen = (UiNode)this.screenStack.lastElement();
                    if (screen != null) {
                        screen.setFocused(false);
                    }
                }
                this.setRightLabel("Select");
                this.setLeftLabel("Cancel");
            }

            this.state = mode;
        }
    }

    /**
     * `screen` and `menu` may be null; the null checks below skip them. The new menu is added
     * hidden and shows only when `setMode` opens it.
     */
    public final void pushMenu(UiNode screen, Menu menu, String leftLabel, int leftCommand, String rightLabel, int rightCommand, boolean replaceOnNextPush) {
        if (!this.blackBerry) {
            if (this.pendingPop) {
                this.popMenu();
            }

            this.pendingPop = replaceOnNextPush;
            // Closes any open menu against the old top before the new entry goes on the stacks.
            this.setMode(0);
            if (this.screenStack.size() > 0) {
                UiNode currentScreen = (UiNode)this.screenStack.lastElement();
                if (currentScreen != null) {
                    currentScreen.setFocused(false);
                }
            }

            this.screenStack.addElement(screen);
            this.menuStack.addElement(menu);
            this.leftLabels.addElement(leftLabel);
            this.leftCommands.add(leftCommand);
            this.rightLabels.addElement(rightLabel);
            this.rightCommands.add(rightCommand);
            // Two placeholder entries per push; `popMenu` removes two.
            this.placeholders.addElement(null);
            this.placeholders.addElement(null);
            if (screen != null) {
                screen.setVisible(true);
                screen.setFocused(this.focused);
            }

            if (menu != null) {
                menu.setVisible(false);
            }

            this.addChild(screen);
            this.addChild(menu);
            this.updateSoftKeyLabels();
        } else {
            // Thrown whenever `blackBerry` is set.
            throw new IllegalArgumentException("For devices w/o Menu bar (Blackberry), use the push variant for GoogleCommand(s)");
        }
    }

    public final boolean renderTree(CanvasGraphics g, int startX, int startY) {
        boolean painted;
        // In full-screen mode only the current screen is drawn, over black, without the bar or the
        // labels. `dirty` is cleared after every render.
        if (this.fullScreen) {
            g.setColor(0);
            g.fillRect(startX, startY, this.width, this.height);
            painted = this.currentScreen.renderTree(g, startX, startY);
        } else {
            painted = super.renderTree(g, startX, startY);
        }
        this.dirty = false;
        return painted;
    }

    public final void paint(CanvasGraphics g, int startX, int startY) {
        // The tiled background is drawn only when the screen asks for it. The bar starts at the
        // content height and has a 1 px grey line along its top.
        if (this.currentScreen != null && this.currentScreen.showsBackground()) {
            paintBackground(g, startX, startY, this.width, this.height);
        }

        g.setColor(this.backgroundColor);
        int barYOffset = this.getContentHeight();
        g.fillRect(startX, startY + barYOffset, this.width, this.height - barYOffset);
        g.setColor(0x666666);
        g.fillRect(startX, startY + barYOffset, this.width, 1);
        // The content image is drawn only when no pop-up or menu covers the screen. With side soft
        // keys in landscape it sits at the right edge, centred vertically; otherwise it is centred
        // in the bar, 4 px below the content, so a width of 240 and a 20 px image give x = 110.
        if (this.currentScreen != null && !this.dismissPending && !this.isMenuOpen()) {
            VideoFeed contentImage = this.currentScreen.getContentImage();
            if (contentImage != null) {
                if (!this.isPortrait() && AppState.softkeysOnSideInLandscape) {
                    g.drawImage(contentImage, startX + this.width - 4 - contentImage.getWidth(), startY + (this.height - contentImage.getImageHeight() >> 1));
                } else {
                    g.drawImage(contentImage, startX + (this.width - contentImage.getWidth() >> 1), startY + this.getContentHeight() + 4);
                }
            }
        }
    }

    private void setLeftLabel(String label) {
        this.removeChild(this.leftLabel);
        this.leftLabel = null;
        if (label != null) {
            boolean wideScreen = this.isWideScreen();
            int alignFlags = 0;
            // `createLabel` reads only bits 4 and 32, so 8 and 1 leave the top and left defaults.
            // With side keys, the left label goes bottom-right, or top-right when reversed.
            // Otherwise it goes bottom-left, or bottom-right when reversed.
            if (wideScreen) {
                if (AppState.reverseSoftkeys) {
                    alignFlags = 8;
                } else {
                    alignFlags = 32;
                }
                alignFlags |= 4;
            } else {
                if (!AppState.reverseSoftkeys) {
                    alignFlags = 1;
                } else {
                    alignFlags = 4;
                }
                alignFlags |= 32;
            }

            this.leftLabel = this.createLabel(label, alignFlags);
            // The label object is kept so `getLeftCommandId` still works, but it is not drawn when
            // `blackBerry` is set.
            if (!this.blackBerry) {
                this.addChild(this.leftLabel);
            }
        }

    }

    private void setRightLabel(String label) {
        this.removeChild(this.rightLabel);
        this.rightLabel = null;
        if (label != null) {
            boolean wideScreen = this.isWideScreen();
            int align = 0;
            // The alignment, width and y chosen here mirror the left label's and are also passed
            // to the top menu's `setAnchor`.
            int y = this.getContentHeight() + 1;
            int width = this.width;
            if (wideScreen) {
                if (AppState.reverseSoftkeys) {
                    align = 32;
                } else {
                    align = 8;
                }
                align |= 4;

                if (!AppState.reverseSoftkeys) {
                    // With side keys and normal order, the anchor y is one font height plus 8 px
                    // from the top.
                    y = this.font.getHeight() + 8;
                }
            } else {
                if (!AppState.reverseSoftkeys) {
                    align = 4;
                } else {
                    align = 1;
                }
                align |= 32;
                if (AppState.reverseSoftkeys) {
                    // Reversed portrait passes an anchor width of 0.
                    width = 0;
                }
            }

            // Reads the top of `menuStack`, so the stack must not be empty.
            Menu menu = (Menu)this.menuStack.lastElement();
            if (menu != null) {
                menu.setAnchor(align, width, y);
            }

            this.rightLabel = this.createLabel(label, align);
            if (!this.blackBerry) {
                this.addChild(this.rightLabel);
            }
        }

    }
}
