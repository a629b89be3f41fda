/*
 * Drives the list choosers directly on the event thread, each test inside one onEdt call, and
 * checks the list contents, button states and check marks that follow. Each test shows its
 * component in a new frame, which tearDown disposes.
 */
package net.talvomex.gui;

import static net.talvomex.gui.DialogRunner.button;
import static net.talvomex.gui.DialogRunner.find;
import static net.talvomex.gui.DialogRunner.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.junit.After;
import org.junit.Test;

/**
 * The editor's list choosers: the ordered selection chooser with its search field, and the
 * check-box list.
 */
public class ListsTest {

    /**
     * Set by show and disposed in tearDown, so each test must call show before it ends.
     */
    private JFrame frame;

    @After
    public void tearDown() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                frame.dispose();
            }
        });
    }

    /**
     * Called only from inside onEdt, so the frame is built and shown on the event thread.
     */
    private void show(JComponent c) {
        frame = new JFrame("lists");
        frame.getContentPane().add(c);
        frame.pack();
        frame.setVisible(true);
    }

    /**
     * Copies the model into a list so its toString gives the bracketed form the assertions compare
     * against.
     */
    private static List items(JList list) {
        List items = new ArrayList();
        for (int i = 0; i < list.getModel().getSize(); i++)
            items.add(list.getModel().getElementAt(i));
        return items;
    }

    /**
     * The timeout stops the run if the event thread never comes back from onEdt.
     */
    @Test(timeout = 60000)
    public void chooserMovesItemsBetweenAvailableAndSelectedWithASearchFilter() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                final OrderedSelectionChooser chooser = new OrderedSelectionChooser(
                        Arrays.asList(new String[] {"apple", "banana", "cherry", "mango"}), Arrays.asList(new String[] {"cherry"}));
                final List changes = new ArrayList();
                chooser.addChangeListener(new ChangeListener() {
                    public void stateChanged(ChangeEvent e) {
                        // Stores a copy because the selected model keeps changing; the three
                        // copies record add, move up and remove in that order.
                        changes.add(new ArrayList(chooser.selectedItemsModel));
                    }
                });
                SearchableOrderedSelectionChooser search = new SearchableOrderedSelectionChooser(chooser);
                show(search);
                // Cherry starts selected, so it is missing from the available list, which keeps
                // the items' order.
                assertEquals("[apple, banana, mango]", items(chooser.availableList).toString());

                JTextField searchField = (JTextField) find(search, JTextField.class, 0);
                searchField.setText("AN");
                // The filter applies only once the field fires its action event; "AN" matches
                // banana and mango but not apple, so the match ignores case.
                searchField.postActionEvent();
                assertEquals("[banana, mango]", items(chooser.availableList).toString());
                chooser.availableList.setSelectedValue("mango", false);
                button(chooser, "Add >").doClick();
                chooser.selectedList.setSelectedValue("mango", false);
                button(chooser, "Move Up").doClick();
                // Mango moved to the selected side, leaving banana as the only filtered match;
                // Move Up then puts mango before cherry.
                assertEquals("[banana]", items(chooser.availableList).toString());

                searchField.setText("");
                searchField.postActionEvent();
                chooser.selectedList.setSelectedValue("cherry", false);
                button(chooser, "< Remove").doClick();
                // Clearing the filter and removing cherry puts it back in its original place among
                // the available items, leaving mango as the one selected value.
                assertEquals("[apple, banana, cherry]", items(chooser.availableList).toString());
                assertEquals(1, chooser.selectedValuesCount());
                assertEquals("[[cherry, mango], [mango, cherry], [mango]]", changes.toString());
            }
        });
    }

    @Test(timeout = 60000)
    public void requiredItemsAndTheMinimumCannotBeRemoved() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                OrderedSelectionChooser chooser = new OrderedSelectionChooser(Arrays.asList(new String[] {"a", "b", "c"}),
                        Arrays.asList(new String[] {"b", "c"}), Collections.singletonList("a"), true, 2, null);
                show(chooser);
                // the required item is selected, and the fixed order is the items' order
                assertEquals("[a, b, c]", items(chooser.selectedList).toString());
                // With a fixed order the chooser has no Move Up button, so the lookup returns
                // null.
                assertEquals(null, button(chooser, "Move Up"));
                chooser.selectedList.setSelectedValue("a", false);
                assertFalse(button(chooser, "< Remove").isEnabled());
                chooser.selectedList.setSelectedIndices(new int[] {1, 2});
                // Removing b and c together would leave only a, below the minimum of two.
                assertFalse("two must stay", button(chooser, "< Remove").isEnabled());
                chooser.selectedList.setSelectedValue("c", false);
                // Removing c alone leaves a and b, which meets the minimum, so the button is
                // enabled.
                button(chooser, "< Remove").doClick();
                assertEquals("[a, b]", items(chooser.selectedList).toString());
            }
        });
    }

    @Test(timeout = 60000)
    public void checkBoxListTogglesByClickAndSpace() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                CheckBoxListDataModel model = new CheckBoxListDataModel();
                model.addAll(Arrays.asList(new String[] {"red", "green", "blue"}));
                JList list = new JList(model);
                CheckBoxListCellRenderer renderer = new CheckBoxListCellRenderer();
                list.setCellRenderer(renderer);
                // The listener reacts to released clicks, which the test sends directly instead of
                // real mouse input.
                list.addMouseListener(new CheckBoxListCellEditor(list));
                JPanel panel = new JPanel();
                panel.add(list);
                show(panel);

                // a click on the box of "blue" checks it; a click beside the box does not
                Rectangle cell = list.getCellBounds(2, 2);
                // The point 8 pixels in from the cell's left edge, halfway down, lands on the box
                // of row 2.
                list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_RELEASED, 0L, 0, cell.x + 8, cell.y + cell.height / 2, 1, false, MouseEvent.BUTTON1));
                // A point near the cell's right edge lies beside the box, so blue stays checked.
                list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_RELEASED, 0L, 0, cell.x + cell.width - 2, cell.y + 1, 1, false, MouseEvent.BUTTON1));
                assertEquals("[blue]", model.getSelected().toString());

                // space toggles the selected rows
                list.setSelectedIndices(new int[] {0, 2});
                // Takes the action bound to space in the list's focused input map and runs it
                // directly, so the list needs no keyboard focus.
                Object key = list.getInputMap(JComponent.WHEN_FOCUSED).get(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0));
                list.getActionMap().get(key).actionPerformed(new ActionEvent(list, 0, null));
                // Rows 0 and 2 are selected: red goes from unchecked to checked and blue from
                // checked to unchecked, leaving only red.
                assertEquals("[red]", model.getSelected().toString());
                // The renderer's box must show red's checked state when it paints row 0.
                renderer.getListCellRendererComponent(list, "red", 0, false, false);
                assertTrue(renderer.box.isSelected());

                // the checks belong to the items, not the rows
                model.add(0, "white");
                assertEquals("[red]", model.getSelected().toString());
                // Inserting white at index 0 moves red to row 1, and the check moves with it.
                assertTrue(model.isSelected(1));
            }
        });
    }
}
