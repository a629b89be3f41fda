package net.talvomex.cpe.plugins.dragndrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.domadapter.CompositePolicyElementDomAdapter;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.plugins.SamplePolicy;
import net.talvomex.cpe.view.copyandpaste.ListImportHandler;
import net.talvomex.gui.DialogRunner;

import org.junit.Test;

/**
 * Family 6: address, port and category objects dragged from the trees of the access rules and
 * content filter samples and dropped on a rule through the rule list's import handler.
 */
public class DragAndDropPluginsTest {

    /** Selects the leaf under the branch whose label starts with the given text. */
    private static JTree select(SamplePolicy policy, String source, String branch, String leaf) throws Exception {
        JPanel panel = (JPanel) policy.component(source).getComponent();
        JTree tree = (JTree) DialogRunner.find(panel, JTree.class, 0);
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        for (Enumeration e = root.depthFirstEnumeration(); e.hasMoreElements();) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            if (node.isLeaf() && node.toString().equals(leaf) && node.getParent().toString().startsWith(branch)) {
                tree.setSelectionPath(new TreePath(node.getPath()));
                return tree;
            }
        }
        throw new AssertionError(leaf + " not under " + branch);
    }

    /** What the tree hands over when it is dragged. */
    private static Transferable drag(JTree tree) {
        Clipboard clipboard = new Clipboard("drag");
        tree.getTransferHandler().exportToClipboard(tree, clipboard, TransferHandler.COPY);
        return clipboard.getContents(null);
    }

    /** Drops on the given row and column as the rule list does. */
    private static void drop(Transferable dragged, PolicyDomElement row, String column) throws Exception {
        ListPolicyElement list = (ListPolicyElement) ((CompositePolicyElementDomAdapter) row).getCompositePolicyElement().getParent();
        ListImportHandler handler = list.getComplexTypeElement().getListImportHandler();
        assertTrue(handler.canImport(dragged.getTransferDataFlavors()));
        handler.handleImport(dragged, Collections.singletonList(row), column);
    }

    /** The XML of a row without namespace declarations and line breaks. */
    private static String compact(PolicyDomElement row) {
        return row.getXml().replaceAll(" xmlns='[^']*'", "").replaceAll(" */>", "/>").replaceAll(" >", ">").replaceAll("\\n", "");
    }

    @Test
    public void addressAndPortObjectsDropOntoAnAccessRule() throws Exception {
        SamplePolicy policy = SamplePolicy.open("AccessRules.xml");
        List rules = policy.dom().getPolicyDomElement(".policy").getChildren("Policy");
        PolicyDomElement rule = (PolicyDomElement) rules.get(1);

        drop(drag(select(policy, ".policy.Objects.Addresses", "Addresses", "webServer")), rule, "SourceAddress.choice");
        drop(drag(select(policy, ".policy.Objects.Ports", "Ports", "http")), rule, "DestPort.choice");

        String xml = compact(rule);
        assertTrue(xml, xml.indexOf("<SourceAddress><Addresses><AddressEntry><AddressName value='webServer'/>") > 0);
        assertTrue(xml, xml.indexOf("<DestPort><Ports><PortEntry><PortName value='http'/>") > 0);

        FindableNetworkObjectUsage findable = (FindableNetworkObjectUsage) ((ListPolicyElement)
            ((CompositePolicyElementDomAdapter) rule).getCompositePolicyElement().getParent()).getComplexTypeElement().getListImportHandler();
        List uses = findable.findUsages(policy.dom(), "webServer", "AddressList");
        assertEquals(1, uses.size());
    }

    @Test
    public void categoriesAndAddressesDropOntoAFilterRule() throws Exception {
        SamplePolicy policy = SamplePolicy.open("ContentFilter.xml");
        PolicyDomElement rule = (PolicyDomElement) policy.dom().getPolicyDomElement(".policy").getChildren("Rule").get(0);

        drop(drag(select(policy, ".policy.Sources.Categories", "Leisure", "Travel")), rule, "Category");
        drop(drag(select(policy, ".policy.Sources.Addresses", "Address Groups", "servers")), rule, "SourceAddress");

        assertEquals(2, rule.getChildren("Category").size());
        assertEquals("22", ((PolicyDomElement) rule.getChildren("Category").get(1)).getAttribute("number").getValue());
        String xml = compact(rule);
        assertTrue(xml, xml.indexOf("<SourceAddress><AddressGroup value='servers'/></SourceAddress>") > 0);
    }
}
