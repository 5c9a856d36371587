/*
 * Flag screen with two modes sharing one video preview panel: a category list, and a subtype view
 * with a title, a choice list and a "Flag this video" button. Choosing a category raises action
 * 76, which swaps in the subtype controls filled from flagOptions, and the Back soft key (action
 * 77) swaps back. setState switches soft-key sets between categoryKeys and subtypeKeys as the mode
 * changes. getDescription joins the chosen category and checked subtype, and checkKeyRelease moves
 * focus between the choices and the button.
 */
package unnamed;

public final class FlagVideoScreen extends ContentPanel {

    /**
     * Read by the category list's selected index, so entry i pairs with reportCategories[i]; the
     * trailing empty array gives a category with no subtypes.
     */
    private static final String[][] flagOptions = {ReportLabels.sexualSubtypes, ReportLabels.violenceSubtypes, ReportLabels.hateSubtypes, ReportLabels.dangerSubtypes, ReportLabels.rightsSubtypes, new String[0]};
    /**
     * True while the category list is attached; starts false so the constructor's showCategoryList
     * call attaches it.
     */
    private boolean showingCategories;
    public VideoDetailScreen panel;
    private ToggleLabel flagButton;
    private ListView flagList;
    private WrappedText titleLabel;
    private SelectionList flagChoice;
    private AppState subtypeKeys;
    private AppState categoryKeys;

    /**
     * Result is category, newline, checked subtype, e.g. "A\nB" for category "A" and checked
     * choice "B".
     */
    public final String getDescription() {
        String category = ReportLabels.reportCategories[getSelectedIndex()];
        String subtype = flagChoice.getCheckedText();
        return (new StringBuffer()).append(category).append("\n").append(subtype).toString();
    }

    public final void open() {
        showCategoryList(true);
    }

    public final void setContent(VideoEntry video) {
        panel.setVideo(video);
        panel.updateThumbnail();
    }

    private int getSelectedIndex() {
        return flagList.getSelectedIndex();
    }

    public final VideoEntry getVideo() {
        return panel.video;
    }

    public final void onShow() {
        panel.updateThumbnail();
    }

    private void layoutControls() {
        // Choices start 4 pixels under the title and may use the content height left after the
        // 28-pixel button and an 8-pixel margin.
        flagChoice.setBounds(panel.x, titleLabel.getBottom() + 4, panel.width, owner.getContentHeight() - 28 - 8 - titleLabel.getBottom());
        if (flagChoice.hasChildren()) flagChoice.fitHeight();
        // The button sits right under the choices, or right under the title when the category has
        // no subtypes.
        int buttonY = flagChoice.getChildCount() > 0 ? flagChoice.getBottom() : titleLabel.getBottom();
        flagButton.setBounds(0, buttonY, owner.width, 28);
    }

    public final int checkKeyRelease(KeyEvent e) {
        // Returns -1 in category mode and for unlisted actions, -2 when actions 1 or 2 are taken
        // here, and 60 for action 7 with the button focused.
        if (showingCategories)
            return -1;
        switch (e.action) {
            case 1:
                // Action 1 moves focus from the button up to the choices; action 2 moves it back
                // down, each only when choices exist.
                if (flagChoice.getChildCount() > 0 && flagButton.focused) {
                    flagChoice.setFocused(true);
                    flagButton.setFocused(false);
                    return -2;
                }
                break;

            case 2:
                if (flagChoice.getChildCount() > 0 && flagChoice.focused) {
                    flagChoice.setFocused(false);
                    flagButton.setFocused(true);
                    return -2;
                }
                break;

            // With the button unfocused this case falls through to default and returns -1.
            case 7:
                if (flagButton.focused)
                    return 60;

            default:
                return -1;
        }
        return -2;
    }

    private void showCategoryList(boolean selectFirst) {
        // The guard keeps the list from being added twice; selectFirst false keeps the previous
        // category highlighted.
        if (!showingCategories) {
            showingCategories = true;
            removeChild(flagChoice);
            removeChild(flagButton);
            removeChild(titleLabel);
            addChild(flagList);
            setState(categoryKeys);
        }
        if (selectFirst) {
            flagList.setFocused(true);
            flagList.selectIndex(0);
        }
    }

    public final void onPressed(int action) {
        switch (action) {
            case 76:
                if (showingCategories) {
                    showingCategories = false;
                    removeChild(flagList);
                    addChild(titleLabel);
                    addChild(flagChoice);
                    addChild(flagButton);
                    setState(subtypeKeys);
                    // Loads the subtypes for the selected category; with none, focus goes straight
                    // to the button.
                    String choices[] = flagOptions[getSelectedIndex()];
                    flagChoice.setItems(choices);
                    boolean hasChoices = choices.length > 0;
                    flagChoice.setFocused(hasChoices);
                    flagButton.setFocused(!hasChoices);
                    if (choices.length > 0)
                        flagChoice.selectItem(0, false);
                    if (choices.length > 0)
                        flagChoice.focusChild(flagChoice.getChild(0));
                    // The title shows the category name followed by a colon.
                    titleLabel.setText((new StringBuffer()).append(ReportLabels.reportCategories[getSelectedIndex()]).append(":").toString());
                    layoutControls();
                }
                // Applied even when already in subtype mode, so a repeated 76 leaves the Back keys
                // in place.
                setState(subtypeKeys);
                return;

            case 77:
                showCategoryList(false);
                setState(categoryKeys);
                return;

            default:
                return;
        }
    }


    public FlagVideoScreen(SoftKeyScreen owner, Menu prev, AppState back) {
        super(owner, prev, back, "Flag Video");
        categoryKeys = back;
        // Subtype mode's soft-key set: a "Back" key firing 77, with language and flags copied from
        // the category set.
        subtypeKeys = new AppState("Back", 77, back.language, back.flags);
        int y = header.getBottom() + 4;
        panel = new VideoDetailScreen((width - 232) / 2, y, 232, 94);
        addChild(panel);
        flagList = new ListView(0, panel.getBottom() + 4, owner.width, owner.getContentHeight() - panel.getBottom() - 8, false, true);
        for (int i = 0; i < ReportLabels.reportCategories.length; i++) {
            ListItem item = new ListItem(ReportLabels.reportCategories[i]);
            flagList.addItem(item, 76);
        }

        titleLabel = new WrappedText(5, panel.getBottom() + 4, BitmapFont.getBoldYellow12Font(), "");
        flagButton = new ToggleLabel(0, owner.getContentHeight() - 28 - 4, owner.width, false);
        flagButton.setPrimaryText("Flag this video");
        // Created here but attached only when a category is chosen; layoutControls later resizes
        // it.
        flagChoice = new SelectionList(5, titleLabel.getBottom() + 4, width, height, BitmapFont.getBoldWhiteFontAlt(), BitmapFont.getBoldYellow12Font());
        showCategoryList(true);
        layoutChildren();
    }

    public final void layoutChildren() {
        // The preview's info bar is shown only in portrait.
        if (!owner.isPortrait()) {
            panel.setInfoBarShown(false);
        } else {
            panel.setInfoBarShown(true);
        }
        panel.setX((owner.width - panel.width) / 2);
        flagList.setBounds(panel.x, panel.getBottom() + 4, panel.width, owner.getContentHeight() - panel.getBottom() - 8);
        titleLabel.setBounds(panel.x, panel.getBottom() + 4, owner.width - 10, titleLabel.height);
        layoutControls();
    }
}
