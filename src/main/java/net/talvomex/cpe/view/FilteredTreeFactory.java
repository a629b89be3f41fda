package net.talvomex.cpe.view;

import java.util.Arrays;
import java.util.Enumeration;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

/**
 * Factory Class to create DefaultTreeModels. The model will be created based
 * on the model provided, with all nodes which are the source of one of the
 * supplied search results AND the nodes parents included in the model.
 */
public class FilteredTreeFactory
{

    /**
     * Returns a TreeModel based on the model provided, containing all the
     * nodes which are the source of one of the supplied search results AND
     * the parents of those nodes.
     * @param model the TreeModel to base the model being returned on.
     * @param searchResults the supplied search results to use to filter the
     * model.
     * @return a DefaultTreeModel, with the All nodes which are the source of
     * one of the supplied search results AND the nodes parents included.
     */
    public static DefaultTreeModel get(TreeModel model, String[] searchResults)
    {
        // The model's root must be a RootTreeNode, or the cast throws ClassCastException.
        RootTreeNode root = (RootTreeNode) model.getRoot();
        // The root clone is made up front and passed in, so the result always has a root even when
        // no search result matches.
        RootTreeNode clonedRoot = cloneRootNode(root);
        // process fills clonedRoot in place. Its return value is not needed here because it is
        // clonedRoot itself whenever any child survives.
        process(root, clonedRoot, searchResults);
        return clonedRoot.getTreeModel();
    }

    /**
     * Recursive method which is called for a given node and it's child nodes
     * in order to only include in the cloned tree
     * all the nodes which are the source of one of the supplied search results
     * AND the nodes parents included.
     * @param node the Node to process.
     * @param theClone Clone of node. Supplied at the first invocation; null
     * in recursive calls, where the clone is created only when needed.
     * @param searchResults the supplied search results to use to filter the
     * model.
     * @return a Cloned version of node with proper processing done. Will return
     * null if no processing needs to be done and no cloned node is needed.
     */
    private static StateHandlingTreeNode process(StateHandlingTreeNode node, StateHandlingTreeNode theClone, String[] searchResults)
    {
        StateHandlingTreeNode clone = theClone;
        // Only leaves are tested against the search results. An interior node is kept only when
        // some descendant leaf survives, and then it is kept whatever its own user object is.
        if ((node.isLeaf()))
        {
            // A leaf that fails the test returns theClone, which is null in recursive calls, so
            // the leaf is dropped.
            if (shouldInclude(node, searchResults))
            {
                //This leaf node has a search result on it
                //Directly clone it an return it
                return cloneNode(node);
            }
        }
        else
        {
            //This node has children to the process
            Enumeration en = node.children();
            //For each child, if it is processed (i.e. both include themselves
            // and children with attached search results), and as the first
            // child with some included nodes, clone it's parent node (this)
            while (en.hasMoreElements())
            {
                //Process it's children
                StateHandlingTreeNode cloned = process((StateHandlingTreeNode) en.nextElement(), null, searchResults);
                // A null result means the child's whole subtree is dropped.
                if (cloned != null)
                {
                    // The parent is cloned once, on its first surviving child. Later survivors are
                    // added to that same clone, and a node with no survivors yields null.
                    if (clone == null)
                    {
                        //A child has something to keep, and I'm not cloned
                        //yet. So clone myself now
                        clone = cloneNode(node);
                    }
                    //Add my cloned new child
                    clone.addGrouped(cloned);
                }
            }
        }
        //Return me. Children will be either null for nothing to keep,
        //or cloned children and me.
        return clone;
    }

    /**
     * Check is a node is included in the search results check for include.
     * @param node node to check.
     * @param searchResults search results to check for include.
     * @return true if a search result on the node or if the user object
     * attached to the node is not a IndexedUserObject.
     * @see #isIndexedNode(net.talvomex.cpe.view.StateHandlingTreeNode)
     */
    private static boolean shouldInclude(StateHandlingTreeNode node, String[] searchResults)
    {
        // A leaf whose user object is not an IndexedUserObject is always kept, even when
        // searchResults is empty.
        if (isIndexedNode(node) == false)
        {
            //If it is not a Indexed node, it will always be included
            return true;
        }
        //Confirm that the indexId from the attached user object is in the search
        //result set
        return isInSearchResults(searchResults, ((IndexedUserObject) node.getUserObject()).getIndexId());
    }

    /**
     * Tests is an indexId is contained in a set of SearchResults.
     * @param searchResults search results to check for include.
     * @param indexId the indexId to look for.
     * @return true if the indexId is contained in a set of SearchResults.
     */
    private static boolean isInSearchResults(String[] searchResults, String indexId)
    {
        // binarySearch needs searchResults sorted in natural String order. With unsorted input it
        // can miss ids that are present.
        return Arrays.binarySearch(searchResults, indexId) >= 0;
    }

    /**
     * Check if a node's userobject implements IndexedUserObject.
     * @param node node to check.
     * @return true if the userObject implements IndexedUserObject.
     */
    private static boolean isIndexedNode(StateHandlingTreeNode node)
    {
        return node.getUserObject() instanceof IndexedUserObject;
    }

    /**
     * Clones a RootTreeNode, and it's underlying DefaultTreeModel.
     * @param root: the RootNode to clone.
     * @return the cloned RootNode.
     */
    private static RootTreeNode cloneRootNode(RootTreeNode root)
    {
        RootTreeNode clonedRoot = (RootTreeNode) root.clone();
        // The new model is bound to the cloned root, so get returns a model separate from the
        // source model.
        clonedRoot.setTreeModel(new DefaultTreeModel(clonedRoot));
        return clonedRoot;
    }

    /**
     * Clones a StateHandlingTreeNode node.
     * @param node node to clone.
     * @return cloned node.
     */
    private static StateHandlingTreeNode cloneNode(StateHandlingTreeNode node)
    {
        // The node is cloned alone. Children are added to the clone by process only when they
        // survive.
        return (StateHandlingTreeNode) node.clone();
    }
}
