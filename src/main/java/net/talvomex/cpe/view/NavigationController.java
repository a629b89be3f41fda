package net.talvomex.cpe.view;

import java.io.IOException;

import javax.swing.Action;
import javax.swing.tree.TreeCellRenderer;

import net.talvomex.cpe.schema.ResourceLoadingException;

/**
 * Interface to specifying which method the controlling class should implements. The controlling
 * class is at one step lower than the top class.
 */
public interface NavigationController {

	/**
	 * to display a given panel on the top right part of the browser panel
	 * 
	 * the given panel will generally implement a user choice during the process of filling out the tree
	 * @param policyElementController : the controller whose panel to display
	 */
	public void setDetailPane(PolicyElementController policyElementController);
	
	/**
	 * The group action.
	 * @return the group action.
	 */
	public Action getGroupAction();
	
	public void performClear();
	
	/**
	 * @param searchString the string on which the search function 
	 * should be applied
	 * @return the list of paths corresponding to the searched elements
	 */
	public String[] performSearch(String searchString) throws IOException, ResourceLoadingException;
	
	/**
	 * @return the tree of this navigation
	 */
	public PolicyTree getTree();
	
	/**
	 * @return the Top part of this navigation
	 */
	public BrowserPanel getBrowserPanel();

	/**
	 * Returns the (relative, OS neutral) URL path of the documentation that should currently be displayed
	 * in the help window.
	 * @return the (relative, OS neutral) URL path of the documentation that should currently be displayed
	 * in the help window.
	 * The value may be <CODE>null</CODE> if the current top-level navigation panel or current tree node
	 * does not contain help information.
	 */
	public String getCurrentRelativeHelpURL();
	
	/**
	 * Builds the tree that is permitted by the current view.
	 */
	public void categorizeTree();

	/**
	 * @param searchResults : the result of a search request. This can be mapped on the
	 * visible navigation
	 */
	public void setSearchResults(String[] searchResults);
	
	/**
	 * set the treeCellRenderer of the tree to the
	 * newly created one
	 */
	public void setTreeCellRenderer(TreeCellRenderer treeCellRenderer);
	
	/**
	 * Sets the currently selected node in the tree, traversing the tree from the visible root node.
	 * The path to the node can be specified by a names separated by periods.
	 * @param nodePath the path to the node separated by periods. Example: "InfoView.Display.Info Agents.Generic Agent"
	 */
	public void setSelectedNode(String nodePath);
	
	/**
	 * Initialises the root node for this <code>MainNavigation</code>,
	 * i.e. the current <code>NavigationController</code>.
	 */
	public void initSelectedNode();

	/**
	 * Getter for the <code>DependencyManager</code> associated with this
	 * <code>MainNavigation</code>, i.e. the current <code>NavigationController</code>.
	 * @return the <code>DependencyManager</code> associated with this
	 * <code>MainNavigation</code>, i.e. the current <code>NavigationController</code>.
	 */
	public DependencyManager getDependencyManager();

	/**
	 * Set wait panel overlayed on current panel
	 */
	public void setWaitPanel();

	/**
	 * Clear wait panel overlayed on current panel
	 */
	public void clearWaitPanel();
	
}
