/*
 * Records whether any nodes-changed event arrived; insertion, removal and structure-change events
 * are ignored.
 */
package net.talvomex.cpe.view;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

class NodeChangedListener implements TreeModelListener
{

    /**
     * Public and never reset here, so it shows whether treeNodesChanged ran at least once.
     */
    public boolean nodeChangedCalled = false;

    public void treeNodesChanged(TreeModelEvent treeModelEvent)
    {
        nodeChangedCalled = true;
    }

    public void treeNodesInserted(TreeModelEvent treeModelEvent)
    {
    }

    public void treeNodesRemoved(TreeModelEvent treeModelEvent)
    {
    }

    public void treeStructureChanged(TreeModelEvent treeModelEvent)
    {
    }
}
