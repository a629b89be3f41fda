/*
 * Drives the editor's list views from the test thread: each test opens the demo policy with the
 * fixture's temporary folder, takes a list's controller and its table, then clicks toolbar
 * buttons, popup items and table headers. A click that opens a modal dialog is wrapped in a
 * Runnable and handed to runAndAnswer together with an Answer that fills in and closes that
 * dialog. Other work on Swing components goes into Runnables passed to onEdt. After each step the
 * test checks both the rows the table shows and the policy XML from editor.xml(), which the has
 * helper searches with either quote style.
 */
package net.talvomex.cpe.view;

import static net.talvomex.cpe.view.DemoEditor.button;
import static net.talvomex.cpe.view.DemoEditor.column;
import static net.talvomex.cpe.view.DemoEditor.field;
import static net.talvomex.cpe.view.DemoEditor.onEdt;
import static net.talvomex.cpe.view.DemoEditor.press;
import static net.talvomex.cpe.view.DemoEditor.selectRow;
import static net.talvomex.cpe.view.DemoEditor.table;
import static net.talvomex.gui.DialogRunner.runAndAnswer;
import static net.talvomex.gui.DialogRunner.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import net.talvomex.gui.DialogRunner;
import net.talvomex.gui.StandardDialog;
import net.talvomex.gui.grid.GridColumnSelectionPanel;
import net.talvomex.gui.grid.GridTable;
import net.talvomex.gui.grid.SectionTable;

import org.junit.Test;

/**
 * The lists of the sample policy edited through their toolbars, popup menus and row
 * dialogs: rows added, edited, removed after the list's question and moved, the selected row's
 * label shown below the table; rows filtered; a grid list grouped, sorted and with a column
 * hidden; sections of an ordered list inserted, renamed and cleared, each written back to the
 * policy.
 */
public class ListEditingTest extends EditorFixture {

    @Test(timeout = 120000)
    public void rowsAreAddedEditedRemovedAndMoved() throws Exception {
        // Each test opens the sample policy with its own TemporaryFolder, so every test starts
        // from the unedited policy; EditorFixture closes the editor afterwards.
        editor = DemoEditor.open(tmp.getRoot(), DemoEditor.DEMO);
        // The toolbar buttons and popup items below are looked up through this controller's
        // actions (add, edit, remove, up, down, filter).
        final ListPolicyElementController services = editor.list(".policy.Service");
        final JTable table = table(services);

        // The label pane below the table shows the description of the selected row.
        onEdt(new Runnable() {
            public void run() {
                selectRow(table, "Name", "web");
                // The text area is the first JTextArea under the controller's view, so adding
                // another one ahead of it in that view would change what this lookup returns.
                assertEquals("The public web site, served to every address",
                        ((JTextArea) DialogRunner.find(services.getView(), JTextArea.class, 0)).getText());
            }
        });

        // Add, from the toolbar, in the row dialog
        runAndAnswer(click(button(services, services.getAddAction())), new DialogRunner.Answer() {
            public void answer(JDialog dialog) {
                assertEquals("Add Service", dialog.getTitle());
                type(field(dialog, "Name:"), "ssh");
                type(field(dialog, "Port:"), "22");
                type(field(dialog, "Tag:"), "svc-ssh");
                // ok clicks the button by its component name, not by its text.
                ok(dialog);
            }
        });
        // The new row is appended after the three sample services, so the Name column reads web,
        // dns, mail, then ssh.
        assertEquals("[web, dns, mail, ssh]", column(table, "Name").toString());
        // has lets each single quote in its pattern match either quote character, so this passes
        // whichever quote style the XML uses.
        assertTrue(has(editor.xml(), "name='ssh' port='22'"));

        // Edit, from the popup menu of the row
        onEdt(new Runnable() {
            public void run() {
                selectRow(table, "Name", "ssh");
            }
        });
        runAndAnswer(new Runnable() {
            public void run() {
                // The edit goes through the table's popup menu rather than the toolbar; the popup
                // acts on the selected row, ssh.
                popupItem(table, services.getEditAction()).doClick();
            }
        }, new DialogRunner.Answer() {
            public void answer(JDialog dialog) {
                assertEquals("Edit Service", dialog.getTitle());
                type(field(dialog, "Port:"), "2222");
                ok(dialog);
            }
        });
        // The same element now carries port 2222 in place of 22, its name unchanged.
        assertTrue(has(editor.xml(), "name='ssh' port='2222'"));

        // Remove, from the toolbar: the list asks first; No keeps the row, Yes removes it
        onEdt(new Runnable() {
            public void run() {
                selectRow(table, "Name", "ssh");
            }
        });
        // The same button is clicked twice below, once answered No and once Yes, so it is looked
        // up only once.
        final AbstractButton remove = button(services, services.getRemoveAction());
        runAndAnswer(click(remove), new DialogRunner.Answer() {
            public void answer(JDialog dialog) throws Exception {
                assertEquals("Remove Anyway?", dialog.getTitle());
                // The message is also the failure text, so a changed wording shows up in the
                // report.
                assertTrue(DemoEditor.message(dialog), DemoEditor.message(dialog).startsWith("Remove the service ssh?"));
                // press gives an Answer for the button with the look and feel's No text; calling
                // answer presses it in this dialog.
                press("OptionPane.noButtonText").answer(dialog);
            }
        });
        // No leaves ssh in place as the last of four rows.
        assertEquals("[web, dns, mail, ssh]", column(table, "Name").toString());
        onEdt(new Runnable() {
            public void run() {
                // The row is selected again before Yes is tried, so the remove acts on ssh
                // whatever the No answer did to the selection.
                selectRow(table, "Name", "ssh");
            }
        });
        runAndAnswer(click(remove), press("OptionPane.yesButtonText"));
        assertEquals("[web, dns, mail]", column(table, "Name").toString());
        // No element named ssh remains in the XML, so the row was removed from the policy and not
        // only from the table.
        assertFalse(has(editor.xml(), "name='ssh'"));

        // Move up from the toolbar and down again from the popup, in the ordered list of rules
        final ListPolicyElementController rules = editor.list(".policy.Rule");
        // Rules are an ordered list: each rule's place in the table is written to the policy as
        // its ordinal, starting at 0.
        final JTable ruleTable = table(rules);
        onEdt(new Runnable() {
            public void run() {
                selectRow(ruleTable, "Name", "denyAll");
                // denyAll is second before the move, so Up makes it first.
                button(rules, rules.getUpAction()).doClick();
                assertEquals("[denyAll, allowLan]", column(ruleTable, "Name").toString());
                // First place is written as ordinal 0.
                assertTrue(has(editor.xml(), "ordinal='0' name='denyAll'"));
                // The popup acts on the selected row, still denyAll, moving it back to second
                // place.
                popupItem(ruleTable, rules.getDownAction()).doClick();
                assertEquals("[allowLan, denyAll]", column(ruleTable, "Name").toString());
            }
        });
        // Back in second place, denyAll carries ordinal 1 in the XML.
        assertTrue(has(editor.xml(), "ordinal='1' name='denyAll'"));
    }

    @Test(timeout = 120000)
    public void theFilterDialogFiltersTheRows() throws Exception {
        editor = DemoEditor.open(tmp.getRoot(), DemoEditor.DEMO);
        final ListPolicyElementController services = editor.list(".policy.Service");
        final JTable table = table(services);
        onEdt(new Runnable() {
            public void run() {
                // The filter button stays disabled until the filter check box is ticked.
                assertFalse(services.getFilterAction().isEnabled());
                services.getFilterCheckBox().doClick();
                assertTrue(services.getFilterAction().isEnabled());
            }
        });
        runAndAnswer(click(button(services, services.getFilterAction())), new DialogRunner.Answer() {
            public void answer(JDialog dialog) throws Exception {
                assertEquals("Filter", dialog.getTitle());
                ((JTextArea) DialogRunner.find(dialog, JTextArea.class, 0)).setText("d.*");
                // The dialog is closed with the look and feel's OK text, so the pattern typed into
                // its text area is applied.
                press("OptionPane.okButtonText").answer(dialog);
            }
        });
        // Of web, dns and mail only dns contains a d, so it is the single row left.
        assertEquals("[dns]", column(table, "Name").toString());
        onEdt(new Runnable() {
            public void run() {
                // Unticking the check box drops the filter and brings back all three services in
                // their first order.
                services.getFilterCheckBox().doClick();
                assertEquals("[web, dns, mail]", column(table, "Name").toString());
            }
        });
    }

    @Test(timeout = 120000)
    public void theFilterKeepsTheCaseOfAnEscape() throws Exception {
        editor = DemoEditor.open(tmp.getRoot(), DemoEditor.DEMO);
        final ListPolicyElementController services = editor.list(".policy.Service");
        final JTable table = table(services);
        onEdt(new Runnable() {
            public void run() {
                // The check box is ticked first, since the filter button is disabled until then.
                services.getFilterCheckBox().doClick();
            }
        });
        runAndAnswer(click(button(services, services.getFilterAction())), new DialogRunner.Answer() {
            public void answer(JDialog dialog) throws Exception {
                // four non-digits: only the name mail
                ((JTextArea) DialogRunner.find(dialog, JTextArea.class, 0)).setText("\\D\\D\\D\\D");
                press("OptionPane.okButtonText").answer(dialog);
            }
        });
        // web and dns have three characters each, so only mail has four non-digits in a row; had
        // the escape been turned into lower case \d, four digits would be needed and no row would
        // remain.
        assertEquals("[mail]", column(table, "Name").toString());
    }

    @Test(timeout = 120000)
    public void aGridListIsGroupedSortedAndShowsTheChosenColumns() throws Exception {
        editor = DemoEditor.open(tmp.getRoot(), DemoEditor.DEMO);
        editor.select(".policy.Inventory.Host");
        final ListPolicyElementController hosts = editor.list(".policy.Inventory.Host");
        // The cast fails at once if this list is not shown as a GridTable.
        final GridTable grid = (GridTable) table(hosts);

        runAndAnswer(click(button(hosts, hosts.getGridGroupByAction())), new DialogRunner.Answer() {
            public void answer(JDialog dialog) throws Exception {
                JList available = (JList) DialogRunner.find(dialog, JList.class, 0);
                // The available list is matched against the displayed TableColumn object itself,
                // which is why the column is fetched with gridColumn first.
                available.setSelectedValue(gridColumn(grid, "Zone"), false);
                // Add > moves the selected column from the available list to the grouped ones
                // before OK.
                DialogRunner.button(dialog, "Add >").doClick();
                press("OptionPane.okButtonText").answer(dialog);
            }
        });
        onEdt(new Runnable() {
            public void run() {
                assertEquals("[Zone]", headers(grid.getGridTableModel().getGroupedColumns()).toString());
                // Grouped by Zone and still collapsed, the grid shows one row per zone: three
                // rows.
                assertEquals("one row per zone", 3, grid.getRowCount());
                // The grid's expand action is fired with a null event, opening the groups.
                grid.getActionMap().get(GridTable.EXPAND_ACTION).actionPerformed(null);
                // Expanded, the three zone rows are followed by their four hosts: 3 + 4 = 7 rows.
                assertEquals(7, grid.getRowCount());
                // sorted by name within the zones, then the other way round
                clickHeader(grid, "Name");
                // Ascending by name inside each zone: ad1 comes before db1 in the zone they share,
                // while web1 and edge stay where their zones put them.
                assertEquals("[web1, ad1, db1, edge]", hostNames(grid).toString());
                clickHeader(grid, "Name");
                // The second click reverses the order within zones only: ad1 and db1 swap, but the
                // zones keep their order, so web1 stays first and edge last.
                assertEquals("[web1, db1, ad1, edge]", hostNames(grid).toString());
            }
        });

        runAndAnswer(click(button(hosts, hosts.getGridSelectColumnsAction())), new DialogRunner.Answer() {
            public void answer(JDialog dialog) {
                GridColumnSelectionPanel panel = (GridColumnSelectionPanel) DialogRunner.find(dialog,
                        GridColumnSelectionPanel.class, 0);
                // Toggling flips Owner from shown to hidden; OK applies the change.
                panel.toggleColumnDisplayed(gridColumn(grid, "Owner"));
                ((StandardDialog) dialog).getAction("ok").actionPerformed(null);
            }
        });
        // Owner leaves the displayed columns while Operating system stays, so the toggle changed
        // only the column it was given.
        assertFalse(headers(grid.getGridTableModel().getDisplayedColumns()).contains("Owner"));
        assertTrue(headers(grid.getGridTableModel().getDisplayedColumns()).contains("Operating system"));
    }

    @Test(timeout = 120000)
    public void sectionsOfAnOrderedListAreInsertedRenamedAndClearedInThePolicy() throws Exception {
        editor = DemoEditor.open(tmp.getRoot(), DemoEditor.DEMO);
        editor.select(".policy.Maintenance.Step");
        final ListPolicyElementController steps = editor.list(".policy.Maintenance.Step");
        // The steps list is shown as a SectionTable: section names are tree rows with no model
        // row, tasks are table rows.
        final SectionTable sections = (SectionTable) table(steps);
        onEdt(new Runnable() {
            public void run() {
                // Prepare and Update are section rows; the four tasks count from ordinal 0, which
                // puts Check the services at 3.
                assertEquals("[Prepare, Announce the window, Back up the database, Update, Patch the web server, "
                        + "Check the services]", rows(sections).toString());
                // The selected task becomes the first task of the section inserted next.
                selectRow(sections, "Task", "Check the services");
            }
        });

        runAndAnswer(click(button(steps, steps.getInsertSectionAction())), name("Verify"));
        // The new section starts at Check the services, ordinal 3; the whole XML is the failure
        // message, so a miss shows the policy as written.
        assertTrue(editor.xml(), has(editor.xml(), "<section name='Verify' firstOrdinal='3'"));
        onEdt(new Runnable() {
            public void run() {
                // Verify now stands as a section row just above Check the services.
                assertEquals("[Prepare, Announce the window, Back up the database, Update, Patch the web server, "
                        + "Verify, Check the services]", rows(sections).toString());
            }
        });

        onEdt(new Runnable() {
            public void run() {
                // View row 3 is the Update section row: Prepare 0, Announce the window 1, Back up
                // the database 2, Update 3.
                sections.getSelectionModel().setSelectionInterval(3, 3);
            }
        });
        runAndAnswer(click(button(steps, steps.getRenameSectionAction())), name("Patch"));
        // Renamed, the section keeps its first task, Patch the web server at ordinal 2.
        assertTrue(editor.xml(), has(editor.xml(), "<section name='Patch' firstOrdinal='2'"));
        // The old name is gone entirely, so the rename replaced the section instead of adding one.
        assertFalse(has(editor.xml(), "name='Update'"));

        // Clear asks first; Yes removes every section.
        runAndAnswer(click(button(steps, steps.getClearSectionsAction())), press("OptionPane.yesButtonText"));
        // No section element is left in the XML after Clear.
        assertFalse(editor.xml(), has(editor.xml(), "<section "));
        // Only the four tasks remain: the section rows Prepare, Patch and Verify are gone.
        assertEquals(4, sections.getRowCount());

        // a name with an ampersand is written escaped
        onEdt(new Runnable() {
            public void run() {
                // After the clear the task is selected again, so the next insert starts its
                // section there.
                selectRow(sections, "Task", "Check the services");
            }
        });
        runAndAnswer(click(button(steps, steps.getInsertSectionAction())), name("Check & close"));
        // The ampersand appears as &amp; inside the attribute; has matches the entity as literal
        // text.
        assertTrue(editor.xml(), has(editor.xml(), "<section name='Check &amp; close' firstOrdinal='3'"));
    }

    @Test(timeout = 120000)
    public void aDoubleClickBelowTheRowsEditsNothing() throws Exception {
        editor = DemoEditor.open(tmp.getRoot(), DemoEditor.DEMO);
        final ListPolicyElementController rules = editor.list(".policy.Rule");
        final JTable table = table(rules);
        onEdt(new Runnable() {
            public void run() {
                selectRow(table, "Name", "denyAll");
                // The edit action is enabled with a row selected, so a missing dialog below comes
                // from where the click fell, not from a disabled action.
                assertTrue(rules.getEditAction().isEnabled());
                // The rectangle of the last row's first cell, spacing included, gives the bottom
                // edge of the rows.
                Rectangle last = table.getCellRect(table.getRowCount() - 1, 0, true);
                // A two-click left-button event 5 pixels below the last row and 2 pixels in from
                // its left edge, dispatched straight to the table.
                table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                        0, last.x + 2, last.y + last.height + 5, 2, false, MouseEvent.BUTTON1));
            }
        });
        // No Edit Rule dialog is showing after the double click.
        assertEquals(null, DialogRunner.showingDialog("Edit Rule"));
        // The order is unchanged: the click neither edited nor moved denyAll.
        assertEquals("[allowLan, denyAll]", column(table, "Name").toString());
    }

    // ---- helpers ----

    private static Runnable click(final AbstractButton button) {
        // The check runs when the Runnable runs; the tooltip is the failure message, so a disabled
        // button is named in the report.
        return new Runnable() {
            public void run() {
                assertTrue(String.valueOf(button.getToolTipText()), button.isEnabled());
                button.doClick();
            }
        };
    }

    /**
     * Searches every button of the dialog for the one named PolicyElementOptionPane.OK, so its
     * shown text does not matter; fails the test when there is none.
     */
    private static void ok(JDialog dialog) {
        List buttons = new ArrayList();
        DialogRunner.collect(dialog, AbstractButton.class, buttons);
        for (Iterator i = buttons.iterator(); i.hasNext();) {
            AbstractButton b = (AbstractButton) i.next();
            if (PolicyElementOptionPane.OK.equals(b.getName())) {
                b.doClick();
                return;
            }
        }
        throw new AssertionError("no OK button");
    }

    /**
     * Opens the table's popup menu as Swing does on a right click on the selected row, and finds
     * the item.
     */
    private static JMenuItem popupItem(JTable table, Action action) {
        // The right click is placed 2 pixels inside column 1 of the selected row.
        Rectangle cell = table.getCellRect(table.getSelectedRow(), 1, true);
        // The event is only passed to getPopupLocation and never dispatched, so no mouse listener
        // of the table sees it.
        MouseEvent click = new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                InputEvent.BUTTON3_DOWN_MASK, cell.x + 2, cell.y + 2, 1, true, MouseEvent.BUTTON3);
        JPopupMenu popup = table.getComponentPopupMenu();
        Point at = table.getPopupLocation(click);
        popup.show(table, at.x, at.y);
        assertTrue("the popup menu shows", popup.isVisible());
        for (int i = 0; i < popup.getComponentCount(); i++) {
            // Items are matched by identity with the controller's action, not by their text.
            if (popup.getComponent(i) instanceof JMenuItem && ((JMenuItem) popup.getComponent(i)).getAction() == action) {
                return (JMenuItem) popup.getComponent(i);
            }
        }
        throw new AssertionError("no popup item " + action.getValue(Action.NAME));
    }

    /** Types the name into the section table's name dialog and presses OK. */
    private static DialogRunner.Answer name(final String name) {
        return new DialogRunner.Answer() {
            public void answer(JDialog dialog) {
                ((JTextField) DialogRunner.find(dialog, JTextField.class, 0)).setText(name);
                ((StandardDialog) dialog).getAction("ok").actionPerformed(null);
            }
        };
    }

    /** The section names and tasks in the order the section table shows them, all expanded. */
    private static List rows(SectionTable table) {
        // The loop reads the row count on every pass, so rows that appear as a section expands are
        // visited and expanded too.
        JTree tree = table.getTree();
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
        List rows = new ArrayList();
        int task = DemoEditor.columnIndex(table, "Task");
        for (int row = 0; row < table.getRowCount(); row++) {
            // A model row index of -1 marks a section row, labelled from its tree path; any other
            // row gives its Task cell.
            rows.add(table.getModelRowIndex(row) == -1
                    ? String.valueOf(table.getTree().getPathForRow(row).getLastPathComponent())
                    : DemoEditor.text(table.getValueAt(row, task)));
        }
        return rows;
    }

    /** The host names of the rows that are hosts, in the order the grid shows them. */
    private static List hostNames(GridTable grid) {
        List names = new ArrayList();
        int name = DemoEditor.columnIndex(grid, "Name");
        for (int row = 0; row < grid.getRowCount(); row++) {
            // Rows with no model row, the zone group rows, are skipped.
            if (grid.getModelRowIndex(row) != -1) {
                names.add(DemoEditor.text(grid.getValueAt(row, name)));
            }
        }
        return names;
    }

    private static TableColumn gridColumn(GridTable grid, String header) {
        // Only displayed columns are searched, so a hidden column fails the lookup.
        List columns = grid.getGridTableModel().getDisplayedColumns();
        for (Iterator i = columns.iterator(); i.hasNext();) {
            TableColumn column = (TableColumn) i.next();
            if (header.equals(column.getHeaderValue())) {
                return column;
            }
        }
        throw new AssertionError("no column " + header);
    }

    private static List headers(List columns) {
        List headers = new ArrayList();
        for (Iterator i = columns.iterator(); i.hasNext();) {
            headers.add(((TableColumn) i.next()).getHeaderValue());
        }
        return headers;
    }

    private static void clickHeader(JTable table, String header) {
        JTableHeader tableHeader = table.getTableHeader();
        // One left click at the middle of the named column's header cell.
        Rectangle r = tableHeader.getHeaderRect(DemoEditor.columnIndex(table, header));
        tableHeader.dispatchEvent(new MouseEvent(tableHeader, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                r.x + r.width / 2, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
    }

    private static boolean has(String xml, String text) {
        // Pattern.quote wraps the text in \Q...\E, and each single quote becomes \E["']\Q, which
        // ends the literal, matches either quote and starts a new literal; name='ssh' gives
        // \Qname=\E["']\Qssh\E["']\Q\E, which also finds name="ssh".
        return Pattern.compile(Pattern.quote(text).replace("'", "\\E[\"']\\Q")).matcher(xml).find();
    }
}
