package unnamed;

public final class FlagVideoScreen extends ContentPanel {

    private static final String[][] flagOptions = {ReportLabels.sexualSubtypes, ReportLabels.violenceSubtypes, ReportLabels.hateSubtypes, ReportLabels.dangerSubtypes, ReportLabels.rightsSubtypes, new String[0]};
    private boolean initialized;
    public VideoDetailScreen panel;
    private ToggleLabel flagCheck;
    private ListView flagList;
    private WrappedText titleLabel;
    private SelectionList flagChoice;
    private AppState backButton;
    private AppState owner2;

    public final String getDescription() {
        String category = ReportLabels.reportCategories[getSelectedIndex()];
        String subtype = flagChoice.getCheckedText();
        return (new StringBuffer()).append(category).append("\n").append(subtype).toString();
    }

    public final void open() {
        setActive(true);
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
        flagChoice.setBounds(((UiNode) panel).x, titleLabel.getBottom() + 4, panel.width, owner.getContentHeight() - 28 - 8 - titleLabel.getBottom());
        if (flagChoice.hasChildren()) flagChoice.fitHeight();
        int yy = flagChoice.getChildCount() > 0 ? flagChoice.getBottom() : titleLabel.getBottom();
        flagCheck.setBounds(0, yy, owner.width, 28);
    }

    public final int checkKeyRelease(KeyEvent e) {
        if (initialized)
            return -1;
        switch (e.keyCode) {
            case 1: // '\001'
                if (flagChoice.getChildCount() > 0 && flagCheck.focused) {
                    flagChoice.setFocused(true);
                    flagCheck.setFocused(false);
                    return -2;
                }
                break;

            case 2: // '\002'
                if (flagChoice.getChildCount() > 0 && flagChoice.focused) {
                    flagChoice.setFocused(false);
                    flagCheck.setFocused(true);
                    return -2;
                }
                break;

            case 7: // '\007'
                if (flagCheck.focused)
                    return 60;

            default:
                return -1;
        }
        return -2;
    }

    private void setActive(boolean isActive) {
        if (!initialized) {
            initialized = true;
            removeChild(flagChoice);
            removeChild(flagCheck);
            removeChild(titleLabel);
            addChild(flagList);
            setState(owner2);
        }
        if (isActive) {
            flagList.setFocused(true);
            flagList.selectIndex(0);
        }
    }

    public final void onPressed(int action) {
        switch (action) {
            case 76: // 'L'
                if (initialized) {
                    initialized = false;
                    removeChild(flagList);
                    addChild(titleLabel);
                    addChild(flagChoice);
                    addChild(flagCheck);
                    setState(backButton);
                    String choices[] = flagOptions[getSelectedIndex()];
                    flagChoice.setItems(choices);
                    boolean flag = choices.length > 0;
                    flagChoice.setFocused(flag);
                    flagCheck.setFocused(!flag);
                    if (choices.length > 0)
                        flagChoice.selectItem(0, false);
                    if (choices.length > 0)
                        flagChoice.focusChild(flagChoice.getChild(0));
                    titleLabel.setText((new StringBuffer()).append(ReportLabels.reportCategories[getSelectedIndex()]).append(":").toString());
                    layoutControls();
                }
                setState(backButton);
                return;

            case 77: // 'M'
                setActive(false);
                setState(owner2);
                return;

            default:
                return;
        }
    }


    public FlagVideoScreen(SoftKeyScreen owner, Menu prev, AppState back) {
        super(owner, prev, back, "Flag Video");
        owner2 = back;
        backButton = new AppState("Back", 77, back.language, back.flags);
        int y = header.getBottom() + 4;
        panel = new VideoDetailScreen((width - 232) / 2, y, 232, 94);
        addChild(panel);
        flagList = new ListView(0, panel.getBottom() + 4, owner.width, owner.getContentHeight() - panel.getBottom() - 8, false, true);
        for (int i = 0; i < ReportLabels.reportCategories.length; i++) {
            ListItem item = new ListItem(ReportLabels.reportCategories[i]);
            flagList.addItem(item, 76);
        }

        titleLabel = new WrappedText(5, panel.getBottom() + 4, BitmapFont.getBoldYellow12Font(), "");
        flagCheck = new ToggleLabel(0, owner.getContentHeight() - 28 - 4, owner.width, false);
        flagCheck.setPrimaryText("Flag this video");
        flagChoice = new SelectionList(5, titleLabel.getBottom() + 4, width, height, BitmapFont.getBoldWhiteFontAlt(), BitmapFont.getBoldYellow12Font());
        setActive(true);
        layoutChildren();
    }

    public final void layoutChildren() {
        if (!owner.isPortrait()) {
            panel.setInfoBarShown(false);
        } else {
            panel.setInfoBarShown(true);
        }
        panel.setX((owner.width - panel.width) / 2);
        flagList.setBounds(((UiNode) panel).x, panel.getBottom() + 4, panel.width, owner.getContentHeight() - panel.getBottom() - 8);
        titleLabel.setBounds(((UiNode) panel).x, panel.getBottom() + 4, owner.width - 10, titleLabel.height);
        layoutControls();
    }
}
