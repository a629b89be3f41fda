/*
 * Drives the demo editor's Group action through its modal dialog, choosing the Risk and Area
 * categories. It then checks the navigation tree's top level, the rows listed under one grouped
 * path, the dirty flag and the comment the save appends, and that reopening the saved file
 * restores the same tree. editor and tmp come from EditorFixture. The helpers read the tree and
 * the table on the event thread through onEdt.
 */
package net.talvomex.cpe.view;

import static net.talvomex.cpe.view.DemoEditor.onEdt;
import static net.talvomex.gui.DialogRunner.runAndAnswer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import net.talvomex.gui.DialogRunner;

import org.junit.Test;

/**
 * File > Group... regroups the navigation tree by the categories the schema gives its
 * elements (cpe:groupInfo), and the choice is saved with the policy and restored when it is
 * opened again.
 */
public class CategoryGroupTest extends EditorFixture {

    /**
     * The timeout ends the test if a modal dialog is left unanswered and blocks it.
     */
    @Test(timeout = 120000)
    public void groupRegroupsTheTreeAndTheChoiceIsSavedWithThePolicy() throws Exception {
        editor = DemoEditor.open(tmp.getRoot(), DemoEditor.DEMO);
        // Before grouping, the top level holds the policy's elements in schema order.
        assertEquals("[General, Network, Schedule, Connection, Authentication, Inventory, Maintenance]",
                topNodes(editor).toString());

        runAndAnswer(new Runnable() {
            public void run() {
                menuItem(editor, editor.panel.getGroupAction()).doClick();
            }
        }, new DialogRunner.Answer() {
            public void answer(JDialog dialog) {
                assertEquals("Group by Categories", dialog.getTitle());
                JList available = (JList) DialogRunner.find(dialog, JList.class, 0);
                assertEquals(2, available.getModel().getSize());
                // Risk is added before Area, and the saved comment lists them in that order,
                // "Risk,Area".
                for (String category : new String[] {"Risk", "Area"}) {
                    for (int i = 0; i < available.getModel().getSize(); i++) {
                        // Elements are compared by their String.valueOf text, because the list
                        // model may hold any objects.
                        if (category.equals(String.valueOf(available.getModel().getElementAt(i)))) {
                            available.setSelectedIndex(i);
                        }
                    }
                    DialogRunner.button(dialog, "Add >").doClick();
                }
                DialogRunner.button(dialog, "OK").doClick();
            }
        });
        // After grouping, the top level lists the Risk values, sorted by name.
        assertEquals("[High, Low, Medium]", topNodes(editor).toString());
        // The same count is checked again after reopening, which shows the restored grouping
        // places the rows the same way.
        assertEquals(4, rowsShownUnder(editor, "Medium", "Network", "Inventory", "Hosts"));
        // Regrouping marks the policy dirty even though no value changed.
        assertTrue(editor.panel.isPolicyDirty());

        onEdt(new Runnable() {
            public void run() {
                // The Save action is invoked directly with a null event on the event thread,
                // rather than through its menu item.
                editor.panel.getSaveAction().actionPerformed(null);
            }
        });
        // The grouping state is saved as an XML comment at the very end of the file; on failure,
        // the message shows the whole file.
        assertTrue(editor.savedXml(), editor.savedXml().endsWith("<!--cpe:groupingState=Risk,Area-->"));
        editor.close();

        // editor.file is the copy just saved; it is opened as it is, not copied again, so the
        // comment written by the save is what gets read.
        editor = DemoEditor.openFile(editor.file);
        assertEquals("[High, Low, Medium]", topNodes(editor).toString());
        assertEquals(4, rowsShownUnder(editor, "Medium", "Network", "Inventory", "Hosts"));
    }

    /**
     * Each top node is reported by its String.valueOf text.
     */
    private static List topNodes(DemoEditor editor) throws Exception {
        final List names = new ArrayList();
        onEdt(new Runnable() {
            public void run() {
                TreeModel model = editor.panel.getTree().getModel();
                Object root = model.getRoot();
                for (int i = 0; i < model.getChildCount(root); i++) {
                    names.add(String.valueOf(model.getChild(root, i)));
                }
            }
        });
        return names;
    }

    /** Selects the tree node down the path of names and counts the rows of the list it shows. */
    private static int rowsShownUnder(final DemoEditor editor, final String... names) throws Exception {
        // A one-element array lets the Runnable hand its count back to the enclosing method.
        final int[] rows = new int[1];
        onEdt(new Runnable() {
            public void run() {
                JTree tree = editor.panel.getTree();
                TreePath path = new TreePath(tree.getModel().getRoot());
                for (int n = 0; n < names.length; n++) {
                    // For each name, the children of the node reached so far are searched and the
                    // first match extends the path. A name that is not found leaves the path
                    // short, which the path-count assertion then reports.
                    for (int i = 0; i < tree.getModel().getChildCount(path.getLastPathComponent()); i++) {
                        Object child = tree.getModel().getChild(path.getLastPathComponent(), i);
                        if (names[n].equals(String.valueOf(child))) {
                            path = path.pathByAddingChild(child);
                            break;
                        }
                    }
                }
                // The root plus one node for each name.
                assertEquals(names.length + 1, path.getPathCount());
                tree.setSelectionPath(path);
            }
        });
        // Lets the updates queued by the selection run, so the list for the node is on screen
        // before its rows are counted.
        DemoEditor.flush();
        onEdt(new Runnable() {
            public void run() {
                // findShowing picks a visible JTable, which is the list the selection brought up.
                rows[0] = ((JTable) DialogRunner.findShowing(editor.frame, JTable.class)).getRowCount();
            }
        });
        return rows[0];
    }

    private static JMenuItem menuItem(DemoEditor editor, Object action) {
        for (int m = 0; m < editor.frame.getJMenuBar().getMenuCount(); m++) {
            JMenu menu = editor.frame.getJMenuBar().getMenu(m);
            for (int i = 0; i < menu.getItemCount(); i++) {
                // JMenu.getItem returns null for entries that are not menu items, such as
                // separators. Items are matched by the identity of their Action.
                if (menu.getItem(i) != null && menu.getItem(i).getAction() == action) {
                    return menu.getItem(i);
                }
            }
        }
        throw new AssertionError("no menu item for the action");
    }
}
