/*
 * ChangeListener that copies the chooser's selected items into the type instance returned by
 * ListAttributeSelectionChooserTest._access$000 for the test, and fails the test if storing them
 * raises a ValidationException.
 */
package net.talvomex.cpe.plugins;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import junit.framework.Assert;

import net.talvomex.cpe.type.ValidationException;

final class ListAttributeSelectionChooserTest$1 implements ChangeListener {
    private final ListAttributeSelectionChooser chooser;
    private final ListAttributeSelectionChooserTest test;

    ListAttributeSelectionChooserTest$1(ListAttributeSelectionChooserTest test, ListAttributeSelectionChooser chooser) {
        this.test = test;
        this.chooser = chooser;
    }

    public void stateChanged(ChangeEvent e) {
        try {
            ListAttributeSelectionChooserTest._access$000(test).setValueAsList(chooser.getSelectedItems());
        } catch (ValidationException ve) {
            Assert.fail();
        }
    }
}
