package net.talvomex.gui.grid;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The tree side of a {@link TreeTableModel}: a root, tree model listeners and the usual tree
 * events. Subclasses supply the children and the column values.
 */
public abstract class AbstractTreeTableModel implements TreeTableModel {

    /** The root node; set with {@link #setRoot(Object)}. */
    protected Object root;

    /** The tree model listeners, and any other listeners a subclass keeps. */
    protected EventListenerList listenerList = new EventListenerList();

    /**
     * Creates a model without a root; the subclass sets one.
     */
    public AbstractTreeTableModel() {
    }

    /**
     * Sets the root node. Listeners are not told; a subclass fires a structure change when the tree
     * is already shown.
     *
     * @param root the new root
     */
    public void setRoot(Object root) {
        this.root = root;
    }

    public Object getRoot() {
        return root;
    }

    /**
     * Nothing is stored: the values of a node are set through setValueAt.
     */
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    /**
     * Finds the child by asking for each child in turn; -1 when it is not a child of the parent.
     */
    public int getIndexOfChild(Object parent, Object child) {
        if (parent instanceof TreeNode && child instanceof TreeNode) {
            return ((TreeNode) parent).getIndex((TreeNode) child);
        }
        for (int i = 0; i < getChildCount(parent); i++) {
            if (getChild(parent, i).equals(child)) {
                return i;
            }
        }
        return -1;
    }

    public void addTreeModelListener(TreeModelListener l) {
        listenerList.add(TreeModelListener.class, l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        listenerList.remove(TreeModelListener.class, l);
    }

    /**
     * Object for every column; a subclass names the classes of its columns.
     */
    public Class getColumnClass(int column) {
        return Object.class;
    }

    /**
     * Tells the listeners that the given children of the node at the end of the path changed.
     */
    protected void fireTreeNodesChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
        Object[] listeners = listenerList.getListenerList();
        TreeModelEvent e = null;
        // last registered first, as Swing models do
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == TreeModelListener.class) {
                if (e == null) {
                    e = new TreeModelEvent(source, path, childIndices, children);
                }
                ((TreeModelListener) listeners[i + 1]).treeNodesChanged(e);
            }
        }
    }

    /**
     * Tells the listeners that the whole subtree under the node at the end of the path changed.
     */
    protected void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
        Object[] listeners = listenerList.getListenerList();
        TreeModelEvent e = null;
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == TreeModelListener.class) {
                if (e == null) {
                    e = new TreeModelEvent(source, path, childIndices, children);
                }
                ((TreeModelListener) listeners[i + 1]).treeStructureChanged(e);
            }
        }
    }
}
