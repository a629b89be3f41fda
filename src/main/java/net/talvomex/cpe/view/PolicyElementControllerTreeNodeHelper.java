package net.talvomex.cpe.view;

/**
 * This class provides static <code>helper</code> methods for implementations of
 * <code>PolicyElementControllerTreeNode</code>.  This class is made non-instantiable to encourage
 * calling its methods statically.
 */

public class PolicyElementControllerTreeNodeHelper {
	/**
	 * A <code>PolicyElementControllerTreeNodeHelper</code> should not be created.  Call the methods in this class
	 * statically instead.
	 */
	private PolicyElementControllerTreeNodeHelper() {
		super();
	}

	/**
	 * Call this method whenever a node is cloned, so that the clone receives state changes of the
	 * associated model.
	 * 
	 * @param original A tree node that is being cloned.
	 * @param target The tree node that the original is being cloned into.
	 */
	public static void handleClone(StateHandlingTreeNode original, StateHandlingTreeNode target) {
		// A clone of a node with no controller gets no state handler.
		if (getAssociatedPolicyElementPanel(original) != null)
			getAssociatedPolicyElementPanel(original).getModel().addStateHandler(target);
	}

	/**
	 * Associate this node with a PolicyElementController.
	 * @param policyElementController The panel to associate this object with.
	 * @param target the tree node to associate the panel with, be sure that *both* parameters are relevant
	 * because there is no constraint checking here
	 */
	public static void associatePolicyElementPanel(StateHandlingTreeNode target, PolicyElementController policyElementController) {
		// The user object is set first so getAssociatedPolicyElementPanel finds this controller.
		// The node is then registered for the model's state changes.
		target.setUserObject(policyElementController);
		target.setGroupMap(policyElementController.getModel().getGroupMap());
		policyElementController.getModel().addStateHandler(target);
	}

	/**
	 * @return  the PolicyElementController associated with this node, or null if none associated.
	 *
	 */
	public static PolicyElementController getAssociatedPolicyElementPanel(StateHandlingTreeNode node) {
		// A null or non-controller user object gives null, because instanceof is false for null.
		if (node.getUserObject() instanceof PolicyElementController)
			return (PolicyElementController) node.getUserObject();
		else
			return null;
	}

	/**
	 * Obtains the trackable association from the specified component as a <code>TriStateTrackableComponent</code> if
	 * it can be determined.  Returns null if not.
	 * @param node
	 * @return a TriStateTrackableComponent or null if one cannot be determined
	 */
	public static TriStateTrackableComponent getTrackableComponentForNavPane(PolicyElementControllerTreeNode node) {
		PolicyElementController associatedPolicyElementController = node.getAssociatedPolicyElementController();
		// A node without a controller yields null instead of a trackable.
		if (associatedPolicyElementController == null)
			return null;
		else
			return associatedPolicyElementController.getTrackableComponentForNavPane();
	}

	public static void add(StateHandlingTreeNode node, GuiComponent component) {
		// The component adds itself to the controller associated with the node.
		component.addToPolicyElementController(PolicyElementControllerTreeNodeHelper.getAssociatedPolicyElementPanel(node));
	}

}
