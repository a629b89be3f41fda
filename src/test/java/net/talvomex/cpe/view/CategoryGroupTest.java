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
import javax.swing.tree.TreeModel;

import net.talvomex.gui.DialogRunner;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 3: File > Group... regroups the navigation tree by the categories the schema gives its
 * elements (cpe:groupInfo), and the choice is saved with the policy and restored when it is
 * opened again.
 */
public class CategoryGroupTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DemoEditor editor;

    @After
    public void close() throws Exception {
        if (editor != null) {
            editor.close();
        }
    }

    @Test(timeout = 120000)
    public void groupRegroupsTheTreeAndTheChoiceIsSavedWithThePolicy() throws Exception {
        editor = DemoEditor.open(tmp.getRoot(), DemoEditor.DEMO);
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
                for (int i = 0; i < available.getModel().getSize(); i++) {
                    if ("Area".equals(String.valueOf(available.getModel().getElementAt(i)))) {
                        available.setSelectedIndex(i);
                    }
                }
                DialogRunner.button(dialog, "Add >").doClick();
                DialogRunner.button(dialog, "OK").doClick();
            }
        });
        assertEquals("[Access, Network, System]", topNodes(editor).toString());
        assertTrue(editor.panel.isPolicyDirty());

        onEdt(new Runnable() {
            public void run() {
                editor.panel.getSaveAction().actionPerformed(null);
            }
        });
        assertTrue(editor.savedXml(), editor.savedXml().endsWith("<!--cpe:groupingState=Area-->"));
        editor.close();

        editor = DemoEditor.openFile(editor.file);
        assertEquals("[Access, Network, System]", topNodes(editor).toString());
    }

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

    private static JMenuItem menuItem(DemoEditor editor, Object action) {
        for (int m = 0; m < editor.frame.getJMenuBar().getMenuCount(); m++) {
            JMenu menu = editor.frame.getJMenuBar().getMenu(m);
            for (int i = 0; i < menu.getItemCount(); i++) {
                if (menu.getItem(i) != null && menu.getItem(i).getAction() == action) {
                    return menu.getItem(i);
                }
            }
        }
        throw new AssertionError("no menu item for the action");
    }
}
