/*
 * Drives FilterTable and FilterTreeTable the way a user would. Each kind of filter is set through
 * openFilterEditor, the gutter's buttons are read back, and the Sort By, Add/Remove Columns, Save
 * View and Load View actions run with DialogRunner answering their dialogs. people() supplies six
 * records whose names, cities, teams, birth dates and addresses are chosen so that each filter
 * step drops known rows. filterTable() attaches one filter UI per column under the view names
 * name, city, team, born and ip. Most tests set UI state directly through package-visible fields
 * such as filterModel, gutter and popup, and the last two check an IP filter's round trip through
 * its element and filtering of grouped rows.
 */
package net.talvomex.gui.table.filter;

import static net.talvomex.gui.DialogRunner.find;
import static net.talvomex.gui.DialogRunner.runAndAnswer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import net.talvomex.gui.DialogRunner.Answer;
import net.talvomex.gui.StandardDialog;
import net.talvomex.gui.grid.GridTable;
import net.talvomex.gui.table.ColumnSelectionPanel;
import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.EntityTableModel;
import net.talvomex.gui.table.test.ArrayTableEntity;
import net.talvomex.util.IpConversion;
import net.talvomex.util.SingleIpComponent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The filter table as a program uses it: filters of each kind set in its filter editor, the
 * gutter, Sort By, Add/Remove Columns, and Save View / Load View.
 */
public class FilterTableTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static EntityTableModel people() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        // The order of these five names fixes the model indices 0 to 4 that addFilterUI and the
        // column checks use.
        EntityTableModel model = new EntityTableModel(Arrays.asList(new String[] {"Name", "City", "Team", "Born", "Address"}), false);
        Object[][] rows = {
            {"Alex", "Atlanta", "red", "1970/06/01", "10.0.0.1"},
            {"Abby", "Atlanta", "blue", "1971/06/01", "10.0.0.2"},
            {"Beth", "Boston", "red", "1971/06/01", "10.0.0.3"},
            {"Cara", "Atlanta", "red", "1972/06/01", "192.168.1.5"},
            {"Carl", "Atlanta", "green", "1973/06/01", "10.0.0.4"},
            {"Zoe", "Denver", "red", "1971/06/01", "10.0.0.5"}};
        for (int i = 0; i < rows.length; i++) {
            // Born holds parsed Dates and Address holds SingleIpComponents, the value types that
            // the date and IP filters compare against.
            model.add(new ArrayTableEntity(new Object[] {rows[i][0], rows[i][1], rows[i][2],
                format.parse((String) rows[i][3]), new SingleIpComponent(IpConversion.toIpNbr((String) rows[i][4]))}));
        }
        return model;
    }

    /**
     * Each filter UI is registered for a model column index. Its first string is the view name
     * passed to openFilterEditor and getFilterUI, and its second is the label on its gutter
     * button. Tests that never save views pass a null viewDirectory.
     */
    private static FilterTable filterTable(File viewDirectory) throws Exception {
        FilterTable table = new FilterTable(people(), viewDirectory);
        table.addFilterUI(0, new RegularExpressionFilterUI("name", "Name"));
        SingleChoiceFilterUI city = new SingleChoiceFilterUI("city", "City");
        city.setChoicesInAdditionToDefault(Arrays.asList(new String[] {"Atlanta", "Boston", "Denver"}));
        table.addFilterUI(1, city);
        MultiChoiceFilterUI team = new MultiChoiceFilterUI("team", "Team");
        // This order fixes the list indices the team step selects: 0 is red and 1 is green.
        team.setChoices(Arrays.asList(new String[] {"red", "green", "blue"}));
        table.addFilterUI(2, team);
        table.addFilterUI(3, new DateFilterUI("born", "Born"));
        table.addFilterUI(4, new IPAddressFilterUI("ip", "Address"));
        return table;
    }

    private static List column(EnhancedTable table, int viewColumn) {
        List values = new ArrayList();
        for (int row = 0; row < table.getRowCount(); row++)
            values.add(String.valueOf(table.getValueAt(row, viewColumn)));
        return values;
    }

    private static List gutterLabels(FilterTable table) {
        List labels = new ArrayList();
        // Only JButtons are counted, so any other component in the gutter panel is skipped.
        Component[] buttons = table.gutter.filterGutter.getComponents();
        for (int i = 0; i < buttons.length; i++)
            if (buttons[i] instanceof javax.swing.JButton)
                labels.add(((javax.swing.JButton) buttons[i]).getText());
        return labels;
    }

    /** Opens the filter editor on the named view, sets the filter and presses OK. */
    private static void editFilter(final AbstractFilterTable table, final String view, final Answer edit) throws Exception {
        // The edit answer changes the editor's state before OK applies it.
        runAndAnswer(new Runnable() {
            public void run() {
                table.openFilterEditor(view);
            }
        }, new Answer() {
            public void answer(JDialog dialog) throws Exception {
                edit.answer(dialog);
                ((StandardDialog) dialog).getAction("ok").actionPerformed(null);
            }
        });
    }

    /** Runs the filter table's action on the event thread and answers its dialog. */
    private static void runAction(final FilterTable table, final String key, Answer answer) throws Exception {
        runAndAnswer(new Runnable() {
            public void run() {
                table.getActionMap().get(key).actionPerformed(new ActionEvent(table, 0, key));
            }
        }, answer);
    }

    private static Calendar date(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field, so no time of day is carried over from now. Calendar months
        // are 0-based while the month argument here is 1-based, hence month - 1.
        c.clear();
        c.set(year, month - 1, day);
        return c;
    }

    @Test(timeout = 60000)
    public void filtersOfEachKindNarrowTheRowsAndShowInTheGutter() throws Exception {
        final FilterTable table = filterTable(null);
        EnhancedTable rows = table.getTable();

        editFilter(table, "name", new Answer() {
            public void answer(JDialog d) {
                RegularExpressionFilterUI ui = (RegularExpressionFilterUI) table.filterModel.getFilterUI("name");
                ui.regularExpressionCheckBox.setSelected(true);
                // With regular expressions on, ^[a-c] keeps names that start with a to c. Alex
                // matching shows that the match ignores case, so only Zoe drops.
                ui.patternField.setText("^[a-c]");
            }
        });
        assertEquals(Arrays.asList(new String[] {"Alex", "Abby", "Beth", "Cara", "Carl"}), column(rows, 0));
        assertEquals(Arrays.asList(new String[] {"Name"}), gutterLabels(table));

        editFilter(table, "city", new Answer() {
            public void answer(JDialog d) {
                ((SingleChoiceFilterUI) table.filterModel.getFilterUI("city")).choiceBox.setSelectedItem("Atlanta");
            }
        });
        // Choosing Atlanta drops Beth, who lives in Boston.
        assertEquals(Arrays.asList(new String[] {"Alex", "Abby", "Cara", "Carl"}), column(rows, 0));

        editFilter(table, "team", new Answer() {
            public void answer(JDialog d) {
                MultiChoiceFilterUI ui = (MultiChoiceFilterUI) table.filterModel.getFilterUI("team");
                ui.listModel.setSelected(0, true);
                ui.listModel.setSelected(1, true);
            }
        });
        // Selecting red and green drops Abby, whose team is blue.
        assertEquals(Arrays.asList(new String[] {"Alex", "Cara", "Carl"}), column(rows, 0));

        editFilter(table, "born", new Answer() {
            public void answer(JDialog d) {
                DateFilterUI ui = (DateFilterUI) table.filterModel.getFilterUI("born");
                ui.startPopup.setCalendar(date(1970, 1, 1));
                ui.endPopup.setCalendar(date(1972, 12, 31));
            }
        });
        // The range ends in 1972, so Carl, born in 1973, drops, leaving Alex and Cara.
        assertEquals(Arrays.asList(new String[] {"Alex", "Cara"}), column(rows, 0));

        editFilter(table, "ip", new Answer() {
            public void answer(JDialog d) {
                IPAddressFilterUI ui = (IPAddressFilterUI) table.filterModel.getFilterUI("ip");
                ui.ipField.setText("10.0.0.1");
                ui.addAction.actionPerformed(null);
                ui.ipField.setText("10.0.0.4");
                ui.addAction.actionPerformed(null);
            }
        });
        assertEquals(Arrays.asList(new String[] {"Alex"}), column(rows, 0));
        // Each of the five active filters has one gutter button.
        assertEquals(5, gutterLabels(table).size());
        assertTrue(gutterLabels(table).containsAll(Arrays.asList(new String[] {"Name", "City", "Team", "Born", "Address"})));

        // An emptied view drops its filter and its gutter button.
        editFilter(table, "city", new Answer() {
            public void answer(JDialog d) {
                table.filterModel.getFilterUI("city").setFilter(null);
            }
        });
        assertEquals(4, gutterLabels(table).size());
        assertFalse(gutterLabels(table).contains("City"));
    }

    @Test(timeout = 60000)
    public void rightClickOnAHeaderOpensTheFilterEditorOfItsColumn() throws Exception {
        final FilterTable table = filterTable(null);
        final javax.swing.JFrame frame = new javax.swing.JFrame();
        final javax.swing.JMenuItem[] filterBy = new javax.swing.JMenuItem[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The table is shown in a frame so its header has real cell bounds for the click
                // to hit.
                frame.setContentPane(table);
                frame.pack();
                frame.setVisible(true);
                javax.swing.table.JTableHeader header = table.getTable().getTableHeader();
                java.awt.Rectangle city = header.getHeaderRect(1);
                // A right-button release over City's header cell, after which the popup must be
                // showing.
                header.dispatchEvent(new java.awt.event.MouseEvent(header, java.awt.event.MouseEvent.MOUSE_RELEASED,
                    System.currentTimeMillis(), java.awt.event.InputEvent.BUTTON3_DOWN_MASK, city.x + 5, city.y + 5, 1,
                    false, java.awt.event.MouseEvent.BUTTON3));
                assertTrue(table.popup.isVisible());
                // The popup's first item is taken as the Filter By entry for the clicked column.
                filterBy[0] = (javax.swing.JMenuItem) table.popup.getComponent(0);
            }
        });
        try {
            runAndAnswer(new Runnable() {
                public void run() {
                    filterBy[0].doClick();
                }
            }, new Answer() {
                public void answer(JDialog d) {
                    // The editor opens on the City filter's panel. Cancel closes it without
                    // applying anything.
                    assertEquals("city", table.filterPanel.current.getName());
                    ((StandardDialog) d).getAction("cancel").actionPerformed(null);
                }
            });
        } finally {
            frame.dispose();
        }
    }

    @Test(timeout = 60000)
    public void rightClickOnTheHeaderPastTheLastColumnOpensThePopup() throws Exception {
        final FilterTable table = filterTable(null);
        final javax.swing.JFrame frame = new javax.swing.JFrame();
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    frame.setContentPane(table);
                    frame.pack();
                    frame.setVisible(true);
                    // The columns keep their widths once laid out, so a wider window leaves header
                    // space past the last column.
                    frame.setSize(frame.getWidth() + 200, frame.getHeight());
                    frame.validate();
                    javax.swing.table.JTableHeader header = table.getTable().getTableHeader();
                    java.awt.Rectangle last = header.getHeaderRect(header.getColumnModel().getColumnCount() - 1);
                    // 50 pixels to the right of the last column's edge, in header space that
                    // belongs to no column.
                    int pastLast = last.x + last.width + 50;
                    header.dispatchEvent(new java.awt.event.MouseEvent(header, java.awt.event.MouseEvent.MOUSE_RELEASED,
                        System.currentTimeMillis(), java.awt.event.InputEvent.BUTTON3_DOWN_MASK, pastLast, last.y + 5, 1,
                        false, java.awt.event.MouseEvent.BUTTON3));
                    assertTrue(table.popup.isVisible());
                }
            });
        } finally {
            frame.dispose();
        }
    }

    @Test(timeout = 60000)
    public void aRemovedRowLeavesTheOtherFilteredRowsShown() throws Exception {
        final DefaultTableModel data = new DefaultTableModel(new Object[][] {{"Alex"}, {"Beth"}, {"Cara"}, {"Dan"}},
            new Object[] {"Name"});
        final FilterTable table = new FilterTable(data, null);
        table.addFilterUI(0, new RegularExpressionFilterUI("name", "Name"));
        editFilter(table, "name", new Answer() {
            public void answer(JDialog d) {
                ((RegularExpressionFilterUI) table.filterModel.getFilterUI("name")).patternField.setText("a");
            }
        });
        // Without the regex option, the pattern a still matches Alex, so matching ignores case.
        // Only Beth, whose name has no a, is hidden.
        assertEquals(Arrays.asList(new String[] {"Alex", "Cara", "Dan"}), column(table.getTable(), 0));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Removing Beth, who was already filtered out, must not hide or shift the rows
                // still shown.
                data.removeRow(1);
            }
        });
        assertEquals(Arrays.asList(new String[] {"Alex", "Cara", "Dan"}), column(table.getTable(), 0));
    }

    @Test(timeout = 60000)
    public void sortBySortsBySeveralColumns() throws Exception {
        final FilterTable table = filterTable(null);
        runAction(table, FilterTable.SORT_ACTION, new Answer() {
            public void answer(JDialog d) throws Exception {
                Container panel = ((StandardDialog) d).getDialogDisplay();
                // Sort by Team ascending, then by Name descending.
                ((JComboBox) find(panel, JComboBox.class, 0)).setSelectedIndex(3);
                ((JComboBox) find(panel, JComboBox.class, 1)).setSelectedIndex(1);
                ((JRadioButton) find(panel, JRadioButton.class, 3)).setSelected(true);
                ((StandardDialog) d).getAction("ok").actionPerformed(null);
            }
        });
        // Team ascending orders blue, green, red, so Abby, then Carl, then the four red names in
        // descending order: Zoe, Cara, Beth, Alex.
        assertEquals(Arrays.asList(new String[] {"Abby", "Carl", "Zoe", "Cara", "Beth", "Alex"}), column(table.getTable(), 0));
    }

    @Test(timeout = 60000)
    public void addRemoveColumnsHidesAColumn() throws Exception {
        final FilterTable table = filterTable(null);
        runAction(table, FilterTable.ADD_REMOVE_COLUMN_ACTION, new Answer() {
            public void answer(JDialog d) throws Exception {
                ColumnSelectionPanel panel = (ColumnSelectionPanel) ((StandardDialog) d).getDialogDisplay();
                // Toggling model column 1, City, hides it. That leaves four columns, with Team
                // moved to view index 1.
                panel.toggleColumnDisplayed(table.getColumnModel().getColumnByModelIndex(1));
                ((StandardDialog) d).getAction("ok").actionPerformed(null);
            }
        });
        EnhancedTable rows = table.getTable();
        assertEquals(4, rows.getColumnCount());
        assertEquals("Team", rows.getColumnName(1));
    }

    @Test(timeout = 60000)
    public void saveViewWritesFiltersAndColumnsAndLoadViewRestoresThem() throws Exception {
        final File views = folder.newFolder("views");
        final FilterTable table = filterTable(views);
        // The pattern ca keeps only Cara and Carl.
        editFilter(table, "name", new Answer() {
            public void answer(JDialog d) {
                ((RegularExpressionFilterUI) table.filterModel.getFilterUI("name")).patternField.setText("ca");
            }
        });
        runAction(table, FilterTable.ADD_REMOVE_COLUMN_ACTION, new Answer() {
            public void answer(JDialog d) throws Exception {
                ColumnSelectionPanel panel = (ColumnSelectionPanel) ((StandardDialog) d).getDialogDisplay();
                // Hides Team, model column 2.
                panel.toggleColumnDisplayed(table.getColumnModel().getColumnByModelIndex(2));
                ((StandardDialog) d).getAction("ok").actionPerformed(null);
            }
        });
        runAction(table, FilterTable.SAVE_VIEW_ACTION, new Answer() {
            public void answer(JDialog d) {
                JFileChooser chooser = (JFileChooser) find(d.getContentPane(), JFileChooser.class, 0);
                // Choosing "mine" is saved as mine.xml in the views folder, as the next check
                // expects.
                chooser.setSelectedFile(new File(views, "mine"));
                chooser.approveSelection();
            }
        });
        File saved = new File(views, "mine.xml");
        assertTrue(saved.exists());

        // A fresh table on the same folder starts unfiltered, showing all six rows.
        final FilterTable other = filterTable(views);
        assertEquals(6, other.getTable().getRowCount());
        // The first entry in the load list is chosen; mine.xml is the only view saved in this
        // fresh folder.
        runAction(other, FilterTable.LOAD_VIEW_ACTION, new Answer() {
            public void answer(JDialog d) {
                ((JList) find(d.getContentPane(), JList.class, 0)).setSelectedIndex(0);
                ((StandardDialog) d).getAction("ok").actionPerformed(null);
            }
        });
        EnhancedTable rows = other.getTable();
        // Loading restores the filter, the hidden column and the gutter button, and it records the
        // file as the current view.
        assertEquals(Arrays.asList(new String[] {"Cara", "Carl"}), column(rows, 0));
        assertEquals(4, rows.getColumnCount());
        // The view columns are Name, City, Born and Address, so Born sits at index 2 because Team
        // is hidden.
        assertEquals("Born", rows.getColumnName(2));
        assertEquals(Arrays.asList(new String[] {"Name"}), gutterLabels(other));
        assertEquals(saved, other.getCurrentView());
    }

    @Test
    public void ipFiltersLetThroughAddressesAndRangesAndReadBackFromTheirElement() throws Exception {
        IPAddressFilterFactory factory = new DefaultIPAddressFilterFactory();
        net.talvomex.util.IpComposite set = new net.talvomex.util.IpComposite();
        // A range and a single address are combined in one IpComposite.
        set.add(factory.parse("10.0.0.1-10.0.0.9"));
        set.add(factory.parse("192.168.1.5"));
        Filter saved = factory.createFilter("ip", set);
        // The filter is rebuilt from the saved filter's element, so the checks below exercise that
        // round trip.
        Filter filter = factory.createFilter(saved.toElement());
        assertEquals("ip", filter.getFilterViewName());
        assertTrue(filter.filter(new SingleIpComponent(IpConversion.toIpNbr("10.0.0.4"))));
        assertTrue(filter.filter(new SingleIpComponent(IpConversion.toIpNbr("192.168.1.5"))));
        assertFalse(filter.filter(new SingleIpComponent(IpConversion.toIpNbr("10.0.0.10"))));
        // Text that does not parse, including empty text, yields null rather than an exception.
        assertEquals(null, factory.parse("no address"));
        assertEquals(null, factory.parse(""));
    }

    @Test(timeout = 60000)
    public void filterTreeTableFiltersTheLeavesOfGroupedRows() throws Exception {
        final FilterTreeTable tree = new FilterTreeTable(new FilterGridTableFactory(people()), null);
        final RegularExpressionFilterUI name = new RegularExpressionFilterUI("name", "Name");
        tree.addFilterUI(0, name);
        final GridTable grid = (GridTable) tree.getTable();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Groups by model column 1, City, converted to the grid's column. With the groups
                // collapsed, column 1 shows one row per city.
                grid.getGridTableModel().groupBy(grid.getGridTableModel().convertModelIndexToTableColumn(1));
            }
        });
        assertEquals(Arrays.asList(new String[] {"Atlanta", "Boston", "Denver"}), column(grid, 1));

        editFilter(tree, "name", new Answer() {
            public void answer(JDialog d) {
                name.patternField.setText("a");
            }
        });
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                grid.getActionMap().get(GridTable.EXPAND_ACTION).actionPerformed(new ActionEvent(grid, 0, "expand"));
            }
        });
        // Boston's only record is Beth and Denver's is Zoe, neither with an a, so both groups
        // vanish. Expanded, Atlanta then lists its four matching leaves.
        assertEquals(Arrays.asList(new String[] {"Atlanta", "Alex", "Abby", "Cara", "Carl"}), column(grid, 1));
    }
}
