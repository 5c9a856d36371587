/*
 * Shows a scrollable list of checkboxes: one for each extra name entry, then a blank spacer and a
 * heading, then one for each contact feed title. It also keeps a saved copy of which boxes are
 * checked. loadContacts builds the boxes and sizes the saved-state array. saveChecks copies each
 * box's state into that array and into selectedNames, and restoreChecks writes the saved states
 * back into the boxes. clearContacts empties the lists and clears loaded so the screen can be
 * filled again.
 */
package unnamed;

import java.util.Stack;
import java.util.Vector;

public final class ContactsScreen extends ContentPanel
{

    private ScrollWidget listView;
    private Vector allItems;
    /**
     * Saved check state, indexed in step with allItems; it is allocated only at the end of
     * loadContacts, so its length matches allItems from then on.
     */
    private boolean[] checked;
    private Vector contacts;
    private Vector extraEntries;
    /**
     * Texts of the checked boxes, added in the order saveChecks first finds them checked;
     * contains() keeps each text in at most once. If two boxes share a text, the later box in
     * allItems decides whether the name stays, because it runs last.
     */
    public Stack selectedNames;
    public boolean loaded;

    public final void restoreChecks()
    {
        // Discards box changes made since the last saveChecks; right after a load every saved
        // entry is false.
        for(int i = 0; i < allItems.size(); i++)
            ((CheckBox)allItems.elementAt(i)).checked = checked[i];

    }

    public final void saveChecks()
    {
        for(int i = 0; i < allItems.size(); i++)
        {
            CheckBox checkbox = (CheckBox)allItems.elementAt(i);
            if(checkbox.checked)
            {
                checked[i] = true;
                String name = checkbox.getText();
                if(!selectedNames.contains(name))
                    selectedNames.addElement(name);
            } else
            {
                checked[i] = false;
                selectedNames.removeElement(checkbox.getText());
            }
        }

    }

    public final void loadContacts(Vector contacts, Vector extraEntries)
    {
        if(extraEntries != null)
        {
            this.extraEntries = extraEntries;
            for(int i = 0; i < this.extraEntries.size(); i++)
            {
                String name = (String)this.extraEntries.elementAt(i);
                // Extra entries are appended first, so their indices in allItems and checked come
                // before any contact's.
                CheckBox checkbox = new CheckBox(0, 0, width - 32, 1, BitmapFont.getBoldWhiteFont(), BitmapFont.getBoldYellow12FontAlt(), name, false);
                allItems.addElement(checkbox);
                listView.appendChild(checkbox);
            }

        }
        this.contacts = contacts;
        // The spacer and heading go into listView only, not allItems, so they have no slot in
        // checked and are never read as checkboxes.
        WrappedText spacer = new WrappedText(0, 0, width - 32, 1, BitmapFont.getBoldWhiteFontAlt(), "");
        listView.appendChild(spacer);
        WrappedText separatorTitle = new WrappedText(0, 0, width - 32, 1, BitmapFont.getBoldYellow12FontAlt(), "All Contacts");
        listView.appendChild(separatorTitle);
        for(int i = 0; i < this.contacts.size(); i++)
        {
            String feedTitle = ((VideoFeed)this.contacts.elementAt(i)).title;
            CheckBox checkbox = new CheckBox(0, 0, width - 32, 1, BitmapFont.getBoldWhiteFontAlt(), BitmapFont.getBoldYellow12Font(), feedTitle, false);
            allItems.addElement(checkbox);
            listView.appendChild(checkbox);
        }

        loaded = true;
        // Allocated after every box is added so index i lines up with allItems; a fresh array also
        // resets every saved state to unchecked.
        checked = new boolean[allItems.size()];
        listView.selectFirstFocusable();
    }

    public final boolean canSelect()
    {
        return true;
    }

    public ContactsScreen(SoftKeyScreen owner, Menu source, AppState state)
    {
        super(owner, source, state, "YouTube contacts");
        listView = new ScrollWidget(16, 70, width - 16, getBottom() - 70, false);
        listView.setMarginX(8);
        addChild(listView);
        listView.setFocused(true);
        allItems = new Vector();
        contacts = new Vector();
        extraEntries = new Vector();
        selectedNames = new Stack();
    }

    public final void clearContacts()
    {
        // Clearing allItems makes the loops in saveChecks and restoreChecks run zero times until
        // the next load.
        allItems.removeAllElements();
        contacts.removeAllElements();
        extraEntries.removeAllElements();
        selectedNames.removeAllElements();
        listView.refreshLayout();
        loaded = false;
    }
}
