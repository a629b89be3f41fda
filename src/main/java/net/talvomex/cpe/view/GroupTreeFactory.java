package net.talvomex.cpe.view;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

/**
 * Factory Class to create DefaultTreeModels.  The model will be created based
 * on the model provided, with the Category Tree as specified.
 */
public class GroupTreeFactory
{

    /**
     * Returns a TreeModel based on the model provided, but with the Category
     * Tree specified.
     * @param model the model to base the new model upon.
     * @param categories The new category list for the new model.
     * @return A model based on the model provided, but with the Category
     * Tree specified.
     */
    public static DefaultTreeModel get(TreeModel model, List categories)
    {
        // A single memento is shared by the cloned root and every cloned node, so all of them
        // group by the same category list.
        CategoryListMemento memento = new CategoryListMemento(categories);
        RootTreeNode root = (RootTreeNode) model.getRoot();
        // The memento is set on the root before process runs, so the root's direct children are
        // grouped by it too.
        RootTreeNode clonedRoot = cloneRootNode(root, memento);
        process(root, clonedRoot, memento);
        return clonedRoot.getTreeModel();
    }

    /**
     * Recursive method which is called for a given node and it's child nodes
     * in order to clones each child (and it's child) as found and adds each 
     * cloned child to the proper parent based on the Category List specified.
     * @param original the node whose children are to be cloned.
     * @param theClone Clone of node, should never be null.
     * @param memento the class to use for looking up targetCategories for 
     * the cloned node.
     */
    private static void process(StateHandlingTreeNode original, StateHandlingTreeNode theClone, CategoryListMemento memento)
    {
        //This node has children to the process
        Enumeration en = original.children();
        //For each child, clone it and it's children and add them
        while (en.hasMoreElements())
        {
            StateHandlingTreeNode child = (StateHandlingTreeNode) en.nextElement();
            // addGrouped can return several clones of the same child placed under different
            // category parents, or none. Each returned clone gets its own copy of the child's
            // subtree, and an empty list drops that subtree.
            List newClonedChildren = theClone.addGrouped(cloneNode(child, memento));
            for (Iterator it = newClonedChildren.iterator(); it.hasNext();)
            {
                // Recursion walks the original child's children, never the clone's, so the source
                // model is only read.
                process(child, (StateHandlingTreeNode)it.next(), memento);
            }
        }
    }

    /**
     * Clones a RootTreeNode, and it's underlying DefaultTreeModel.
     * @param root: the RootNode to clone.
     * @return the cloned RootNode.
     */
    private static RootTreeNode cloneRootNode(RootTreeNode root, CategoryListMemento memento)
    {
        RootTreeNode clonedRoot = (RootTreeNode) root.clone();
        clonedRoot.setTreeModel(new DefaultTreeModel(clonedRoot));
        clonedRoot.setTargetCategoryMemento(memento);
        return clonedRoot;
    }

    /**
     * Clones a StateHandlingTreeNode node.
     * @param node node to clone.
     * @return cloned node.
     */
    private static StateHandlingTreeNode cloneNode(StateHandlingTreeNode node, CategoryListMemento memento)
    {
        StateHandlingTreeNode clonedNode = (StateHandlingTreeNode) node.clone();
        // The memento is set before the clone reaches addGrouped, so grouping of its own children
        // below uses the same categories.
        clonedNode.setTargetCategoryMemento(memento);
        return clonedNode;
    }
}
