/*
 * Dialog with a centered title over a list; callers clear it, add labelled items each with an
 * action id, then read back the selection's index or value.
 */
package unnamed;

public final class ListDialog extends MessagePane {

    public ListView list;
    public CenteredMenu titleLabel;

    public ListDialog(int x, int y, int w, int h) {
        super(x, y, w, h);
        titleLabel = new CenteredMenu(0, 12, w, BitmapFont.getBoldYellow14Font(), "");
        addChild(titleLabel);
        // The list sits 35 pixels down with 5-pixel side insets and is 40 pixels shorter than the
        // dialog.
        list = new ListView(5, 35, width - 10, h - 32 - 2 - 6, false, true);
        addChild(list);
    }

    /**
     * Always reports itself selectable.
     */
    public final boolean canSelect() {
        return true;
    }

    public final void setTitle(String text) {
        titleLabel.layoutLines(text);
    }

    public final void addItem(String label, int actionId) {
        ListItem item = new ListItem(label);
        list.addItem(item, actionId);
    }

    public final void clearItems() {
        list.reset();
    }

    public final int getSelectedIndex() {
        return list.getSelectedIndex();
    }

    public final int getSelectedValue() {
        return list.getSelectedValue();
    }

}
