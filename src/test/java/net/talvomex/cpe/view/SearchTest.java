/*
 * Opens the demo policy, switches the navigation to its second tab, types a term into that tab's
 * search field and presses Search, then polls until the filtered tree's model object is replaced.
 * It closes any Searching... dialog still showing, compares the labels of the tree's nodes, and
 * checks that Clear gives the tree back the model it had before the search. Components are found
 * by name through a walk of the editor panel.
 */
package net.talvomex.cpe.view;

import static net.talvomex.cpe.view.DemoEditor.onEdt;
import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.tree.TreeModel;

import net.talvomex.gui.DialogRunner;

import org.junit.Test;

/**
 * The sample schema ships its search index (Demo_Index.zip), so the navigation gets a
 * Filtered tab whose search shows the nodes that match, with their parents.
 */
public class SearchTest extends EditorFixture {

    @Test(timeout = 120000)
    public void theFilteredTabShowsTheNodesThatMatchTheSearch() throws Exception {
        editor = DemoEditor.open(tmp.getRoot(), DemoEditor.DEMO);
        // The tab pane and the filtered tree are found by component name anywhere under the editor
        // panel.
        final JTabbedPane tabs = (JTabbedPane) named(editor.panel, TreePanel.TABBED_PANE_NAME);
        final PolicyTree filtered = (PolicyTree) named(editor.panel, TreePanel.FILTERED_NAV_TREE_NAME);
        // The model before any search: the search counts as ended once the tree holds a different
        // model, and Clear must bring this one back.
        final TreeModel notSearched = filtered.getModel();
        onEdt(new Runnable() {
            public void run() {
                assertEquals("Filtered", tabs.getTitleAt(1));
                tabs.setSelectedIndex(1);
                JTextField search = (JTextField) DialogRunner.find((Container) tabs.getSelectedComponent(), JTextField.class, 0);
                search.setText("address");
                DialogRunner.button(tabs, "Search").doClick();
            }
        });
        // Polls at most 200 times at 50 ms, about ten seconds, until the model object changes.
        for (int i = 0; i < 200 && filtered.getModel() == notSearched; i++) {
            Thread.sleep(50);
        }
        closeSearchingDialog();
        // The root is not listed, and each node's label comes before those of its children.
        assertEquals("[Network, Connection, Inventory, Hosts]", nodes(filtered).toString());

        onEdt(new Runnable() {
            public void run() {
                DialogRunner.button(tabs, "Clear").doClick();
            }
        });
        assertEquals(notSearched, filtered.getModel());
    }

    /**
     * The modal "Searching..." dialog closes when the search ends; should it open only after the
     * search has ended, it is closed as the user would, with its button.
     */
    private static void closeSearchingDialog() throws Exception {
        // Waits up to 40 × 50 ms, two seconds, for the dialog to close by itself.
        for (int i = 0; i < 40 && DialogRunner.showingDialog("Searching...") != null; i++) {
            Thread.sleep(50);
        }
        final JDialog searching = DialogRunner.showingDialog("Searching...");
        if (searching != null) {
            onEdt(new Runnable() {
                public void run() {
                    DialogRunner.button(searching, "Cancel").doClick();
                }
            });
        }
    }

    /**
     * Returns the first component that DialogRunner.collect gathers under the container with this
     * name; fails the test when none has it.
     */
    private static Component named(Container c, String name) {
        List all = new ArrayList();
        DialogRunner.collect(c, Component.class, all);
        for (int i = 0; i < all.size(); i++) {
            if (name.equals(((Component) all.get(i)).getName())) {
                return (Component) all.get(i);
            }
        }
        throw new AssertionError("no component named " + name);
    }

    /** The labels of the tree's nodes, depth first. */
    private static List nodes(PolicyTree tree) {
        List labels = new ArrayList();
        collectNodes(tree.getModel(), tree.getModel().getRoot(), labels);
        return labels;
    }

    private static void collectNodes(TreeModel model, Object node, List labels) {
        // Pre-order: a child's label is added before its own children are visited, and the root
        // itself is never added.
        for (int i = 0; i < model.getChildCount(node); i++) {
            Object child = model.getChild(node, i);
            labels.add(String.valueOf(child));
            collectNodes(model, child, labels);
        }
    }
}
