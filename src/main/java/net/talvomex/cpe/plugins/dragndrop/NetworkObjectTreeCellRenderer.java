/*
 * Draws each tree cell with the default look, then swaps in the icon the NetworkObjectTreeModel
 * stores for the cell's list and adds a tooltip from the entry's Comment attribute. The icon key
 * is found by walking up from the cell until the tree resolves a list name, so leaves share their
 * branch's icon.
 */
package net.talvomex.cpe.plugins.dragndrop;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import net.talvomex.cpe.api.dom.PolicyDomElement;

/**
 * Cell renderer that loads the icon associates with the cells leaf type
 * from the icon resources
 *
 */
public class NetworkObjectTreeCellRenderer extends DefaultTreeCellRenderer {
    
    public Component getTreeCellRendererComponent(JTree tree,
                                                      Object value,
                                                      boolean sel,
                                                      boolean expanded,
                                                      boolean leaf,
                                                      int row,
                                                      boolean hasFocus){
        // Allow normal processing.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

        String nodeName = getIconmapKey(tree, value);
        Icon thisIcon = ((NetworkObjectTreeModel)tree.getModel()).getIcon(nodeName);
        if (thisIcon != null)
            setIcon(thisIcon);
        
        NetworkObjectTreeModel model = (NetworkObjectTreeModel)tree.getModel();
        setToolTipText(value, model);
        return this;
    }

    private void setToolTipText(Object value, NetworkObjectTreeModel model) {
        // Only cells whose text is a key in the model's element map get a tooltip; branches and
        // the root end with none, because the next line clears it first.
        PolicyDomElement pde = model.getPolicyElement(value.toString());
        setToolTipText(null);
        if(pde != null ){
            String comment = pde.getAttribute("Comment").getValue();
            if(comment != null && !comment.equals("")){
                // A non-empty comment is shown in italics after the entry text, as HTML.
                setToolTipText("<html>" + value.toString() + ": <i>" + comment + "</i></html>");
            }
            else{
                setToolTipText(value.toString());
            }
        }
    }
    
    /**
     * returns the i18n - key for mapping the i18n-file iconmap resource
     */
    private String getIconmapKey(JTree tree, Object value) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
        return getIconmapKeyForNode(tree, node);
    }

    /**
     * Example: leaf "web 1" resolves to no list name, so its parent "Hosts (3)" is tried and its
     * list name becomes the key; the root resolves to nothing and has no parent, so its own
     * display name is returned, matching the key under which buildTree stores the root icon.
     */
    private String getIconmapKeyForNode(JTree tree, DefaultMutableTreeNode node) {                
        String nodeDisplayName = node.getUserObject().toString();
        String nodeModelName = ((NetworkObjectTree)tree).resolveModelName(nodeDisplayName);
        if (nodeModelName == null) {
            DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)node.getParent();
            if (parentNode == null)
                return nodeDisplayName;
            return getIconmapKeyForNode(tree, parentNode);
        }
        return nodeModelName;
    }
}
