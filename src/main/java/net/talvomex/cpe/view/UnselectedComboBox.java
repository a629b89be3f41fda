/*
 * Reports no selection until an index is set, or until setSelectedItem is called with an item the
 * model holds. A flag gates all three selection getters. Adding an item clears the model's
 * selection. A column count, or empty contents, decides the preferred width.
 */
package net.talvomex.cpe.view;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.event.ListDataEvent;

import net.talvomex.cpe.plugins.ListAttributeChooserComboModel;

// Combo box that initially displays no selection
public class UnselectedComboBox extends JComboBox {

    /**
     * Minimum preferred width in pixels while the combo is empty or holds only a null item.
     */
    public static final int PREFERRED_LENGTH_EMPTY_COMBO = 75;

    // pixel width of the combo button, added to the display width
    private static final int COMBO_BUTTON_WIDTH = 10;

    /**
     * Negative means no column count has been given, so getPreferredSize keeps the superclass
     * width.
     */
    private int displayWidth = -1;

    /**
     * While false, the selection getters report nothing even when the model holds a selected item.
     */
    private boolean shouldShowValue = false;

    public UnselectedComboBox(Object[] items) {
        super(items);
    }

    public UnselectedComboBox(Vector items) {
        super(items);
    }

    public UnselectedComboBox() {
        super();
    }

    public int getSelectedIndex() {
        return shouldShowValue ? super.getSelectedIndex() : -1;
    }

    public Object getSelectedItem() {
        return shouldShowValue ? super.getSelectedItem() : null;
    }

    public Object[] getSelectedObjects() {
        return shouldShowValue ? super.getSelectedObjects() : null;
    }

    /**
     * The flag is raised before delegating. For an index out of range the superclass throws, and
     * the flag is lowered again before rethrowing.
     */
    public void setSelectedIndex(int index) {
        try {
            this.shouldShowValue = true;
            super.setSelectedIndex(index);
        } catch (IllegalArgumentException e) {
            // if anything goes wrong restore selections so that editing will begin
            // as it should
            this.shouldShowValue = false;
            throw e;
        }
    }

    /**
     * Writes straight to the model. An item the model does not hold, including null when there is
     * no null entry, hides the selection and leaves the model unchanged.
     */
    public void setSelectedItem(Object item) {

        boolean objectIsPossible = modelContains(item);

        if (objectIsPossible) {
            this.shouldShowValue = true;
            getModel().setSelectedItem(item);
        } else {
            this.shouldShowValue = false;
        }
    }

    /**
     * Clears the model's selection after each add, so a default model does not make the first
     * added item the selection.
     */
    public void addItem(Object item) {
        super.addItem(item);
        getModel().setSelectedItem(null);
    }

    /**
     * For a ListAttributeChooserComboModel, reapplies the model's own selection through
     * setSelectedItem, so the flag reflects whether that item is present, before the superclass
     * handles the event.
     */
    public void contentsChanged(ListDataEvent e) {
        if (e.getSource() instanceof ListAttributeChooserComboModel) {
            setSelectedItem(getModel().getSelectedItem());
        }
        super.contentsChanged(e);
    }

    /**
     * A null item matches only a null entry; any other item is compared with equals.
     */
    private boolean modelContains(Object item) {

        // model contains the possible items
        int size = getModel().getSize();

        for (int i = 0; i < size; i++) {

            Object opt = getModel().getElementAt(i);

            if (opt == null && item == null) {
                return true;
            }

            if (opt != null && opt.equals(item)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Negative counts are ignored and keep the previous width. For example, columns that measure
     * 120 pixels give a display width of 130.
     */
    public void setColumns(int columns) {
        if (columns >= 0) {
            displayWidth = SwingUtils.getWidthInPixels(columns, this);
            displayWidth += COMBO_BUTTON_WIDTH;
        }
    }

    /**
     * An empty combo, or one holding a single null, gets at least 75 pixels; otherwise a set
     * display width replaces the superclass width exactly.
     */
    public Dimension getPreferredSize() {
        Dimension dim = super.getPreferredSize();
        if (getItemCount() == 0 || (getItemCount() == 1 && getItemAt(0) == null)) {
            dim.width = Math.max(dim.width, PREFERRED_LENGTH_EMPTY_COMBO);
        } else if (displayWidth >= 0) {
            dim.width = displayWidth;
        }
        return dim;
    }
}
