/*
 * Exercises the drag-and-drop plug-ins on the AccessRules and ContentFilter samples. A drag is
 * simulated by exporting a tree's selection to a private Clipboard. The resulting Transferable is
 * handed either to the list's ListImportHandler for a given row and column (drop) or to the rule
 * table's TransferHandler after the target cell is selected (importOnPage). Rows are then compared
 * as compact XML. Each test opens its own policy. Modal dialogs such as Paste Failed or the usage
 * list are answered through DialogRunner.runAndAnswer, and the tree models' refresh and Find
 * Usages are checked for how they group and match names.
 */
package net.talvomex.cpe.plugins.dragndrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.io.StringReader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.domadapter.CompositePolicyElementDomAdapter;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.plugins.SamplePolicy;
import net.talvomex.cpe.plugins.dragndrop.contentfilter.CategoryTree;
import net.talvomex.cpe.plugins.dragndrop.contentfilter.CategoryTreeModel;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.view.PolicyElementControllerViewport;
import net.talvomex.cpe.view.copyandpaste.ListImportHandler;
import net.talvomex.gui.DialogRunner;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

/**
 * Address, port and category objects dragged from the trees of the access rules and
 * content filter samples and dropped on a rule through the rule list's import handler, from the
 * page that shows both; a paste where a drop is refused is refused; Find usages lists the rules.
 */
public class DragAndDropPluginsTest {

    /** Selects the leaf under the branch whose label starts with the given text. */
    private static JTree select(SamplePolicy policy, String source, String branch, String leaf) throws Exception {
        // Finds the first tree inside the type component of the source field, then selects the
        // leaf within it.
        return select((JTree) DialogRunner.find(policy.component(source).getComponent(), JTree.class, 0), branch, leaf);
    }

    /**
     * Walks every node depth first and selects the first leaf whose text equals leaf and whose
     * parent's text starts with branch, so a label carrying a count such as "Addresses (1)" still
     * matches "Addresses"; the tree is returned so calls can chain into drag.
     */
    private static JTree select(JTree tree, String branch, String leaf) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        for (Enumeration e = root.depthFirstEnumeration(); e.hasMoreElements();) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            if (node.isLeaf() && node.toString().equals(leaf) && node.getParent().toString().startsWith(branch)) {
                tree.setSelectionPath(new TreePath(node.getPath()));
                return tree;
            }
        }
        // A missing leaf fails the test here instead of letting an empty selection be dragged.
        throw new AssertionError(leaf + " not under " + branch);
    }

    /** Picks Find Usages... in the popup menu of an address leaf. */
    private static void findUsages(SamplePolicy policy, String leaf) {
        // The second JTree of the root page holds the address objects.
        JTree tree = select((JTree) DialogRunner.find(page(policy), JTree.class, 1), "Addresses", leaf);
        // A MOUSE_CLICKED event with the popup-trigger flag set and BUTTON3 opens the tree's
        // context menu at its origin.
        tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, true, MouseEvent.BUTTON3));
        // The open popup is the first element of the menu selection path.
        JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        DialogRunner.button(menu, "Find Usages...").doClick();
    }

    /** What the tree hands over when it is dragged. */
    private static Transferable drag(JTree tree) {
        // A private clipboard leaves the system clipboard untouched; exporting the selection to it
        // with COPY yields the Transferable the tests treat as the dragged data.
        Clipboard clipboard = new Clipboard("drag");
        tree.getTransferHandler().exportToClipboard(tree, clipboard, TransferHandler.COPY);
        return clipboard.getContents(null);
    }

    /** The page the editor opens on, the root's. */
    private static Container page(SamplePolicy policy) {
        // The first PolicyElementControllerViewport in the panel is the root's page, which holds
        // both the object trees and the rule table.
        return (Container) DialogRunner.find(policy.panel, PolicyElementControllerViewport.class, 0);
    }

    /**
     * Hands the leaf of the page's tree at the index to the page's rule table, at the cell of the
     * row and the column, as a drop or a paste there does.
     */
    private static boolean importOnPage(SamplePolicy policy, int tree, String branch, String leaf, int row, String column) {
        JTable rules = (JTable) DialogRunner.find(page(policy), JTable.class, 0);
        // Selecting the target cell first lets the table's import place the data at that row and
        // column.
        rules.changeSelection(row, rules.getColumnModel().getColumnIndex(column), false, false);
        // The tree index chooses which of the page's trees the leaf comes from; the boolean tells
        // whether the table accepted the data.
        return rules.getTransferHandler().importData(rules, drag(select((JTree) DialogRunner.find(page(policy), JTree.class, tree), branch, leaf)));
    }

    /** Drops on the given row and column as the rule list does. */
    private static void drop(Transferable dragged, PolicyDomElement row, String column) throws Exception {
        // The row's parent in the model is the list, and the list's complex type supplies the
        // import handler a drop would use.
        ListPolicyElement list = (ListPolicyElement) ((CompositePolicyElementDomAdapter) row).getCompositePolicyElement().getParent();
        ListImportHandler handler = list.getComplexTypeElement().getListImportHandler();
        // canImport must accept the flavors before handleImport applies the data to the single
        // given row at the named column.
        assertTrue(handler.canImport(dragged.getTransferDataFlavors()));
        handler.handleImport(dragged, Collections.singletonList(row), column);
    }

    /** The XML of a row without namespace declarations and line breaks. */
    private static String compact(PolicyDomElement row) {
        // Strips namespace declarations, spaces before "/>" and ">", and newlines, so indexOf can
        // match a fixed fragment regardless of formatting.
        return row.getXml().replaceAll(" xmlns='[^']*'", "").replaceAll(" */>", "/>").replaceAll(" >", ">").replaceAll("\\n", "");
    }

    @Test
    public void addressAndPortObjectsDropOntoAnAccessRule() throws Exception {
        SamplePolicy policy = SamplePolicy.open("AccessRules.xml");
        List rules = policy.dom().getPolicyDomElement(".policy").getChildren("Policy");
        // Index 1 makes the second Policy rule the drop target.
        PolicyDomElement rule = (PolicyDomElement) rules.get(1);

        // The column names the choice to fill: dropping on SourceAddress.choice turns the address
        // leaf into an Addresses entry there.
        drop(drag(select(policy, ".policy.Objects.Addresses", "Addresses", "webServer")), rule, "SourceAddress.choice");
        drop(drag(select(policy, ".policy.Objects.Ports", "Ports", "http")), rule, "DestPort.choice");

        String xml = compact(rule);
        // indexOf > 0 also requires the fragment to sit inside the row, after its opening tag.
        assertTrue(xml, xml.indexOf("<SourceAddress><Addresses><AddressEntry><AddressName value='webServer'/>") > 0);
        assertTrue(xml, xml.indexOf("<DestPort><Ports><PortEntry><PortName value='http'/>") > 0);

        // The same import handler finds usages; webServer in AddressList is now used by exactly
        // the one rule it was dropped on.
        FindableNetworkObjectUsage findable = (FindableNetworkObjectUsage) ((ListPolicyElement)
            ((CompositePolicyElementDomAdapter) rule).getCompositePolicyElement().getParent()).getComplexTypeElement().getListImportHandler();
        List uses = findable.findUsages(policy.dom(), "webServer", "AddressList");
        assertEquals(1, uses.size());

        // a refresh shows each matching branch once; a list whose parent the document lacks shows none
        NetworkObjectTreeModel objects = (NetworkObjectTreeModel) ((JTree) DialogRunner.find(
            policy.component(".policy.Objects.Addresses").getComponent(), JTree.class, 0)).getModel();
        // Refreshing with a filter text keeps only branches with matching leaves and labels each
        // with its count, here one branch with one leaf.
        objects.refresh("webServer");
        assertEquals("[Addresses (1)]", Collections.list(((TreeNode) objects.getRoot()).children()).toString());
        // A definition whose listParent0 points at an element the document does not have.
        Element schema = new SAXBuilder().build(new StringReader(
            "<schema xmlns='http://www.w3.org/2001/XMLSchema' xmlns:cpe='http://www.talvomex.net/cml/cpe'"
            + " targetNamespace='http://www.talvomex.net/cml/Objects'><simpleType cpe:listParent0='.policy.Nowhere'"
            + " cpe:listName0='AddressList' cpe:listAttributeName0='Name'/></schema>")).getRootElement();
        NetworkObjectDragSourceDefinition nowhere = new NetworkObjectDragSourceDefinition(
            (Element) schema.getChildren().get(0), new SchemaHeader(schema, null, null, null));
        // The definition borrows the context of the live tree's definition so it reads the same
        // policy.
        nowhere.setContext(objects.getDefinition().getContext());
        NetworkObjectTreeModel none = new NetworkObjectTreeModel(nowhere, new DefaultMutableTreeNode("none"), policy.dom(), "", null);
        // With no parent element found the model builds no branches, so its root has zero
        // children.
        assertEquals(0, none.getChildCount(none.getRoot()));
    }

    @Test
    public void categoriesAndAddressesDropOntoAFilterRule() throws Exception {
        SamplePolicy policy = SamplePolicy.open("ContentFilter.xml");
        PolicyDomElement rule = (PolicyDomElement) policy.dom().getPolicyDomElement(".policy").getChildren("Rule").get(0);

        CategoryTree travel = (CategoryTree) select(policy, ".policy.Sources.Categories", "Leisure", "Travel");
        // The category tree reports its selection as a value list, checked before the drop.
        assertEquals("[2]", travel.getSelectionModelValue().toString());
        drop(drag(travel), rule, "Category");
        drop(drag(select(policy, ".policy.Sources.Addresses", "Address Groups", "servers")), rule, "SourceAddress");

        // The dropped category is appended after the rule's existing one, giving two Category
        // children.
        assertEquals(2, rule.getChildren("Category").size());
        assertEquals("22", ((PolicyDomElement) rule.getChildren("Category").get(1)).getAttribute("number").getValue());
        String xml = compact(rule);
        // A leaf from the Address Groups branch becomes an AddressGroup element under
        // SourceAddress.
        assertTrue(xml, xml.indexOf("<SourceAddress><AddressGroup value='servers'/></SourceAddress>") > 0);

        // a refresh shows each matching group once
        CategoryTreeModel categories = (CategoryTreeModel) ((JTree) DialogRunner.find(
            policy.component(".policy.Sources.Categories").getComponent(), JTree.class, 0)).getModel();
        // Refreshing for "Travel" leaves only the Leisure group, counted once.
        categories.refresh("Travel");
        assertEquals("[Leisure (1)]", Collections.list(((TreeNode) categories.getRoot()).children()).toString());
    }

    @Test
    public void objectsAndRulesShareThePageTheObjectsAreDroppedOn() throws Exception {
        SamplePolicy rules = SamplePolicy.open("AccessRules.xml");
        // On the AccessRules page tree 1 holds the ports; the import fills row 1's DestPort.choice
        // and reports success.
        assertTrue(importOnPage(rules, 1, "Ports", "http", 1, "DestPort.choice"));
        String xml = compact(rules.dom().getPolicyDomElement(".policy"));
        assertTrue(xml, xml.indexOf("<DestPort><Ports><PortEntry><PortName value='http'/>") > 0);

        SamplePolicy filter = SamplePolicy.open("ContentFilter.xml");
        // On the ContentFilter page the category tree is at index 0, and row 0 is the first rule.
        assertTrue(importOnPage(filter, 0, "Leisure", "Travel", 0, "Category"));
        xml = compact(filter.dom().getPolicyDomElement(".policy"));
        // The dropped category lands right after the rule's existing one.
        assertTrue(xml, xml.indexOf("<Category number='20'/><Category number='22'/>") > 0);
    }

    @Test
    public void aPortPastedOnASourceAddressIsRefused() throws Exception {
        final SamplePolicy policy = SamplePolicy.open("AccessRules.xml");
        // A refused paste opens a modal dialog, so the import runs inside runAndAnswer, whose
        // answer closes it with OK.
        DialogRunner.runAndAnswer(new Runnable() {
            public void run() {
                // A port cannot fill a source address, so importData returns false.
                assertFalse(importOnPage(policy, 1, "Ports", "http", 0, "SourceAddress.choice"));
            }
        }, new DialogRunner.Answer() {
            public void answer(JDialog dialog) {
                assertEquals("Paste Failed", dialog.getTitle());
                DialogRunner.button(dialog, "OK").doClick();
            }
        });
        String xml = compact(policy.dom().getPolicyDomElement(".policy"));
        // Row 0's source address is still AnyAddress, so the refusal changed nothing.
        assertTrue(xml, xml.indexOf("<SourceAddress><AnyAddress/></SourceAddress><DestAddress><Addresses>") > 0);
    }

    @Test
    public void findUsagesOfAnAddressListsTheFilterRule() throws Exception {
        final SamplePolicy policy = SamplePolicy.open("ContentFilter.xml");
        // The panel needs a visible frame so the popup menu can open from the tree.
        final JFrame frame = new JFrame();
        try {
            DialogRunner.runAndAnswer(new Runnable() {
                public void run() {
                    // Showing the frame inside the Runnable means the usage dialog opened by
                    // findUsages is caught by the answer.
                    frame.getContentPane().add(policy.panel);
                    frame.pack();
                    frame.setVisible(true);
                    findUsages(policy, "lan");
                }
            }, new DialogRunner.Answer() {
                public void answer(JDialog dialog) {
                    // The first cell of the usage table names the rule that uses lan.
                    assertEquals("office", ((JTable) DialogRunner.find(dialog, JTable.class, 0)).getValueAt(0, 0));
                    dialog.setVisible(false);
                }
            });

            // a name with a space is looked up whole
            JTree addresses = (JTree) DialogRunner.find(page(policy), JTree.class, 1);
            ((NetworkObjectTreeModel) addresses.getModel()).getPolicyElement("lan").getAttribute("Name").setValue("lan east");
            // After the rename the leaf is found by its full text, and the dialog title carries
            // the whole name, space included.
            DialogRunner.runAndAnswer(new Runnable() {
                public void run() {
                    findUsages(policy, "lan east");
                }
            }, new DialogRunner.Answer() {
                public void answer(JDialog dialog) {
                    assertEquals("Object Usage: lan east", dialog.getTitle());
                    dialog.setVisible(false);
                }
            });
        } finally {
            // Disposing in finally removes the frame even when an assertion fails.
            frame.dispose();
        }
    }
}
