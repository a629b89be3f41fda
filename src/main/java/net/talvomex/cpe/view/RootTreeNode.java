/*
 * Root node of the policy tree that keeps the tree model so its own changes can be reported as
 * model events.
 */
package net.talvomex.cpe.view;

import javax.swing.tree.DefaultTreeModel;

import net.talvomex.cpe.model.AbstractCompositePolicyElement;

public class RootTreeNode extends InteriorPanelTreeNode
{
    protected DefaultTreeModel treeModel;
    
    public RootTreeNode(AbstractCompositePolicyElement model, PolicyElementController control)
    {
        super(model, control);
    }

	public Object clone()
	{
		InteriorTreeNode clone = (InteriorTreeNode) super.clone();
		
		PolicyElementControllerTreeNodeHelper.handleClone(this, clone);
		
		return clone;
	}

    public void setTreeModel(DefaultTreeModel model)
    {
        treeModel = model;
    }
    

    public DefaultTreeModel getTreeModel()
    {
        return treeModel;
    }

    /**
     * Does nothing until setTreeModel has been called; after that, the model fires a node-changed
     * event for this node.
     */
    protected void nodeChanged()
    {
    	if (treeModel != null)
    		treeModel.nodeChanged(this);
    }
}
