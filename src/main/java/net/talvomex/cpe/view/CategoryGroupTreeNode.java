package net.talvomex.cpe.view;

import java.util.Map;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.CategoryGroup;

public class CategoryGroupTreeNode extends InteriorTreeNode implements
		Cloneable, Comparable {

	/**
	 * The helper that updates and displays the states of this node.
	 */
	private NonModelTreeNodeHelper helper = new NonModelTreeNodeHelper();

	/**
	 * @param group the category group this node corresponds to.
	 */
	public CategoryGroupTreeNode(CategoryGroup group) {
		// This node has no model element; the category group is held only as the user object.
		super(null);
		setUserObject(group);
	}
	
	public String getResourceKey() {
		return ((CategoryGroup)this.getUserObject()).getFullyQualifiedName();
	}
	
	public String getBackupResourceKey() {
		return ((CategoryGroup)this.getUserObject()).getFullyQualifiedNameOfCategory();
	}

	/**
	 * Throws ClassCastException if o is not a CategoryGroupTreeNode. The ordering is the category
	 * groups' own ordering.
	 */
	public int compareTo(Object o) {
		Object theirCategoryGroup = 
			((CategoryGroupTreeNode)o).getUserObject();
		return ((CategoryGroup)this.getUserObject()).compareTo(theirCategoryGroup);
	}
	
	/**
	 * Return the inherited inheritedDirective for the child by asking
	 * the parent.
	 * 
	 * @param inheritedDirective the directive whose inherited state must be
	 *  determined. 
	 */
	protected boolean getInheritedDirective(int inheritedDirective) {
		// The parent must be a CategoryTreeNode; with any other parent the cast throws
		// ClassCastException.
		return ((CategoryTreeNode)getParent()).getInheritedDirective(inheritedDirective);
	}

	/**
	 * Update the states by delegating to the helper.
	 */
	protected void updateStates(final Map actualDirectiveStates, PolicyElement node) {
		helper.updateStates(actualDirectiveStates, node);
	}
	
	/**
	 * Do nothing.  This node does not report its state to its parent.
	 */
	public void notifyParentOfState() {
	}

	/**
	 * State display comes from the helper, because the node has no model of its own to show.
	 */
	public StateDisplay getStateDisplay() {
		return helper;
	}

}
