/*
 * Builds a five-row, four-column GridTable with a grouping panel above it in a frame before each
 * test, with the Name column marked as not removable. The tests send mouse events to the header
 * for sorting and for the header popup, click items in the popup listener's header menu, and open
 * the Group By and column selection dialogs through action map entries with runAndAnswer. names()
 * and headers() turn the table into lists whose string forms are compared.
 */
package net.talvomex.gui.grid;

import static net.talvomex.gui.DialogRunner.button;
import static net.talvomex.gui.DialogRunner.find;
import static net.talvomex.gui.DialogRunner.onEdt;
import static net.talvomex.gui.DialogRunner.runAndAnswer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import net.talvomex.gui.DialogRunner;
import net.talvomex.gui.StandardDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The grid table as the editor uses it: grouping from the header popup and the Group By dialog,
 * sorting by header clicks, and showing and hiding columns.
 */
public class GridTableTest {

    private JFrame frame;
    private GridTable table;

    @Before
    public void setUp() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                // Atlanta holds Cara, Beth and Alex, and Boston holds Abby and Zoe. Red is Cara,
                // Alex and Zoe, and blue is Abby and Beth. Ages are 40, 30, 50, 20 and 30.
                DefaultTableModel data = new DefaultTableModel(new Object[][] {
                    {"Cara", "Atlanta", "red", Integer.valueOf(40)},
                    {"Abby", "Boston", "blue", Integer.valueOf(30)},
                    {"Beth", "Atlanta", "blue", Integer.valueOf(50)},
                    {"Alex", "Atlanta", "red", Integer.valueOf(20)},
                    {"Zoe", "Boston", "red", Integer.valueOf(30)}},
                    new Object[] {"Name", "City", "Team", "Age"});
                GridTableModel model = new GridTableModel(data);
                // Name, model column 0, is made not removable. The column tests expect it to have
                // no check box.
                model.setRemovable(0, false);
                table = new GridTable(model);
                frame = new JFrame("grid");
                frame.getContentPane().add(new GridGroupingPanel(table), BorderLayout.NORTH);
                frame.getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
                frame.setSize(600, 300);
                frame.setVisible(true);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                frame.dispose();
            }
        });
    }

    /** Sends a mouse event to the middle of the named column's header. */
    private void header(String name, int id, int modifiers, boolean popupTrigger) {
        JTableHeader header = table.getTableHeader();
        // The view index is looked up by header name, so this still hits the right column after
        // columns move or are hidden.
        Rectangle r = header.getHeaderRect(table.getColumnModel().getColumnIndex(name));
        // A popup trigger is sent with BUTTON3 and any other event with BUTTON1. The modifiers are
        // passed in separately.
        header.dispatchEvent(new MouseEvent(header, id, 0L, modifiers, r.x + r.width / 2, r.y + r.height / 2,
                1, popupTrigger, popupTrigger ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
    }

    private List names() {
        List names = new ArrayList();
        // The Name column's index is looked up on each call, so it stays correct after hiding or
        // reordering.
        int column = table.getColumnModel().getColumnIndex("Name");
        for (int row = 0; row < table.getRowCount(); row++)
            names.add(table.getValueAt(row, column));
        return names;
    }

    private List headers(List columns) {
        List headers = new ArrayList();
        for (Iterator it = columns.iterator(); it.hasNext();)
            headers.add(((TableColumn) it.next()).getHeaderValue());
        return headers;
    }

    @Test(timeout = 60000)
    public void groupsRowsFromTheHeaderPopupAndTheGroupByDialog() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                // A right-button release flagged as a popup trigger opens the header menu for
                // City.
                header("City", MouseEvent.MOUSE_RELEASED, InputEvent.BUTTON3_DOWN_MASK, true);
                assertTrue(table.gridPopupListener.headerMenu.isVisible());
                button(table.gridPopupListener.headerMenu, "Group By This Column").doClick();
                assertEquals("[City]", headers(table.getGridTableModel().getGroupedColumns()).toString());
                // one row per city, and a button for the grouping above the table
                assertEquals(2, table.getRowCount());
                assertNotNull(button(frame.getContentPane(), "City"));
                // Expanding Boston adds its two rows, Abby and Zoe, which gives 2 + 2 = 4.
                table.expandPathByValue(new Object[] {"Boston"});
                assertEquals(4, table.getRowCount());
            }
        });
        runAndAnswer(new Runnable() {
            public void run() {
                table.getActionMap().get(GridTable.GROUP_BY_ACTION).actionPerformed(null);
            }
        }, new DialogRunner.Answer() {
            public void answer(JDialog dialog) {
                JList available = (JList) find(dialog, JList.class, 0);
                // Model column 2 is Team. It is selected in the first list of the dialog and then
                // added.
                available.setSelectedValue(table.getGridTableModel().convertModelIndexToTableColumn(2), false);
                button(dialog, "Add >").doClick();
                // The OK button is found by the look and feel's OptionPane text, so the lookup
                // matches whatever text the dialog's button uses.
                button(dialog, UIManager.getString("OptionPane.okButtonText")).doClick();
            }
        });
        onEdt(new Runnable() {
            public void run() {
                assertEquals("[City, Team]", headers(table.getGridTableModel().getGroupedColumns()).toString());
                table.expandPathByValue(new Object[] {"Atlanta"});
                // Expanded Atlanta shows its blue and red groups, and expanded red shows Cara and
                // Alex. Together with collapsed Boston that makes 6 rows.
                table.expandPathByValue(new Object[] {"Atlanta", "red"});
                // Atlanta, its teams blue and red, red's two rows, then Boston
                assertEquals(6, table.getRowCount());
                table.getActionMap().get(GridTable.RESET_GROUPS_ACTION).actionPerformed(null);
                // After the reset there are 5 plain rows, and all four columns are shown in their
                // original order.
                assertEquals(5, table.getRowCount());
                assertEquals("[Name, City, Team, Age]", headers(table.getGridTableModel().getDisplayedColumns()).toString());
            }
        });
    }

    @Test(timeout = 60000)
    public void sortsByClickedColumnsAndKeepsTheSelectedRow() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                // City ascending, then a shift-click for Age ascending within each city: Atlanta
                // gives Alex 20, Cara 40 and Beth 50, then Boston gives Abby 30 and Zoe 30.
                header("City", MouseEvent.MOUSE_CLICKED, 0, false);
                header("Age", MouseEvent.MOUSE_CLICKED, InputEvent.SHIFT_DOWN_MASK, false);
                assertEquals("[Alex, Cara, Beth, Abby, Zoe]", names().toString());
                // Row 3 is Abby. The later checks expect the selection to stay on her row as the
                // order changes.
                table.getSelectionModel().setSelectionInterval(3, 3);
                // a second click on Age turns it to descending, still after City
                header("Age", MouseEvent.MOUSE_CLICKED, InputEvent.SHIFT_DOWN_MASK, false);
                // With Age descending within each city, Atlanta becomes Beth, Cara and Alex.
                // Boston's tie at 30 keeps Abby before Zoe.
                assertEquals("[Beth, Cara, Alex, Abby, Zoe]", names().toString());
                assertEquals("Abby", table.getValueAt(table.getSelectedRow(), 0));
                // a plain click sorts by that column only
                header("Name", MouseEvent.MOUSE_CLICKED, 0, false);
                // Sorted by Name, Abby moves to row 0 and the selected row moves with her.
                assertEquals("[Abby, Alex, Beth, Cara, Zoe]", names().toString());
                assertEquals("Abby", table.getValueAt(table.getSelectedRow(), 0));
                // rows of equal age stay before the older ones when the grouping is undone
                header("Age", MouseEvent.MOUSE_CLICKED, 0, false);
                header("City", MouseEvent.MOUSE_RELEASED, InputEvent.BUTTON3_DOWN_MASK, true);
                button(table.gridPopupListener.headerMenu, "Group By This Column").doClick();
                table.getActionMap().get(GridTable.RESET_GROUPS_ACTION).actionPerformed(null);
                // Sorted by Age alone, the tie at 30 keeps Abby before Zoe, as the previous Name
                // sort had them. The order is the same after grouping by City and then resetting.
                assertEquals("[Alex, Abby, Zoe, Cara, Beth]", names().toString());
            }
        });
    }

    @Test(timeout = 60000)
    public void showsAndHidesColumnsFromThePopupAndTheColumnDialog() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                // The right-click opens the header menu, where each removable column has a check
                // box named after it.
                header("Age", MouseEvent.MOUSE_RELEASED, InputEvent.BUTTON3_DOWN_MASK, true);
                // Name cannot be removed, so it has no check box
                assertEquals(null, button(table.gridPopupListener.headerMenu, "Name"));
                // Clicking Team's check box hides that column.
                button(table.gridPopupListener.headerMenu, "Team").doClick();
                assertEquals("[Name, City, Age]", headers(table.getGridTableModel().getDisplayedColumns()).toString());
            }
        });
        runAndAnswer(new Runnable() {
            public void run() {
                table.getActionMap().get(GridTable.SELECT_COLUMNS_ACTION).actionPerformed(null);
            }
        }, new DialogRunner.Answer() {
            public void answer(JDialog dialog) {
                GridColumnSelectionPanel panel = (GridColumnSelectionPanel) find(dialog, GridColumnSelectionPanel.class, 0);
                GridTableModel model = table.getGridTableModel();
                JList list = (JList) find(panel, JList.class, 0);
                // The column selection list model also reports that Name cannot be removed.
                assertFalse(((GridTableColumnSelectionListModel) list.getModel()).canBeRemoved(model.convertModelIndexToTableColumn(0)));
                // Toggling Team shows it again at the end, and toggling City hides it, which gives
                // Name, Age and Team once OK runs.
                panel.toggleColumnDisplayed(model.convertModelIndexToTableColumn(2));
                panel.toggleColumnDisplayed(model.convertModelIndexToTableColumn(1));
                ((StandardDialog) dialog).getAction("ok").actionPerformed(null);
            }
        });
        onEdt(new Runnable() {
            public void run() {
                assertEquals("[Name, Age, Team]", headers(table.getGridTableModel().getDisplayedColumns()).toString());
                // The table's view has the same three columns as the model's displayed list.
                assertEquals(3, table.getColumnCount());
            }
        });
    }
}
