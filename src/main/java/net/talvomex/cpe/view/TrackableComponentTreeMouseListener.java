/*
 * Handles mouse presses on a checkbox tree. A press inside the checkbox icon area at the left edge
 * of a row advances that node's tri-state, unless the listener is read-only. Any other press that
 * is a double-click on a row other than the root expands or collapses that row. The hit test
 * measures the press relative to the row bounds against the TriState template icon size. After a
 * state change the DefaultTreeModel is told that the node changed; a change on the root row also
 * revalidates and repaints the whole tree.
 */
package net.talvomex.cpe.view;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.talvomex.cpe.typecomponent.TriState;

/**
 * All this listener really does is toggle a checkbox if the click occurs inside its bounds, and
 * expand/collapse tree rows (other than the root) that are double-clicked.
 */
public class TrackableComponentTreeMouseListener extends MouseAdapter
{
    private JTree tree;
    private boolean readOnly;

    /**
     * Construct a TrackableComponentTreeMouseListener
     *
     * @param tree Jtree
     * @param readOnly read only?
     */
    public TrackableComponentTreeMouseListener(JTree tree, boolean readOnly)
    {
        this.tree = tree;
        this.readOnly = readOnly;
    }

    public void mousePressed(MouseEvent e)
    {
        int x = e.getX();
        int y = e.getY();
        int row = tree.getRowForLocation(x, y);
        // A press outside any row gives row -1, and getPathForRow then returns null, so nothing
        // happens.
        TreePath path = tree.getPathForRow(row);

        if (path != null)
        {
            // In read-only mode a press on the checkbox is treated as a label press, so a
            // double-click there still expands or collapses the row.
            if (isClickInsideCheckBox(x, y, tree.getRowBounds(tree.getRowForLocation(x, y))) && !readOnly)
            {
                handleCheckBoxClick(row, path);
            }
            else
            {
                handleLabelDoubleClick(e, row);
            }
        }
    }

    private void handleCheckBoxClick(int row, TreePath path)
    {
        Object o = path.getLastPathComponent();
        if (o instanceof CheckBoxTreeNode)
        {
            CheckBoxTreeNode node = (CheckBoxTreeNode)o;
            if (node.shouldShowCheckBoxInTree())
            {
                node.advanceState();
                // The node is cast to TreeNode, so checkbox nodes in this tree must also be
                // TreeNodes for the model notification.
                notifyTreeOfChange(row, (TreeNode)node);
            }
        }
    }

    private void handleLabelDoubleClick(MouseEvent e, int row)
    {
        // Row 0 is the root, which never collapses or expands this way.
        if (row != 0 && e.getClickCount() == 2)
        {
            if (tree.isExpanded(row))
            {
                tree.collapseRow(row);
            }
            else
            {
                tree.expandRow(row);
            }
        }
    }

    private boolean isClickInsideCheckBox(int x, int y, Rectangle bounds)
    {
        // Example: for row bounds at x=40, y=20, a press at (45, 28) is tested as (5, 8) from the
        // row's top-left corner.
        return (checkBoxContains(x - bounds.x, y - bounds.y));
    }

    private boolean checkBoxContains(int x, int y)
    {
        // Both edges are inclusive, so the hit area is one pixel wider and taller than the
        // template icon.
        return (x >= 0 && x <= TriState.TEMPLATE_ICON_WIDTH && y >= 0 && y <= TriState.TEMPLATE_ICON_HEIGHT);
    }

    private void notifyTreeOfChange(int row, TreeNode changedNode)
    {
        ((DefaultTreeModel)tree.getModel()).nodeChanged(changedNode);
        revalidateTreeIfRoot(row);
    }

    private void revalidateTreeIfRoot(int row)
    {
        if (row == 0)
        {
            tree.revalidate();
            tree.repaint();
        }
    }
}
