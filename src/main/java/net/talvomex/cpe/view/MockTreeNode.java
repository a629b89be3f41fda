/*
 * Tree node double whose controller is a mock policy element controller wrapping a mock policy
 * element built from a name and an element, which is null in the title-only constructor; add and
 * addErrorHandler do nothing.
 */
package net.talvomex.cpe.view;

import javax.swing.tree.MutableTreeNode;

import net.talvomex.cpe.model.MockPolicyElement;
import net.talvomex.cpe.model.PolicyElement;

class MockTreeNode extends StateHandlingTreeNode implements PolicyElementControllerTreeNode  {
	/**
	 * Both constructors replace this initial controller.
	 */
	public PolicyElementController panel=new MockPolicyElementController();
    public MockTreeNode(String title) {
		super(null);
		panel=new MockPolicyElementController(new MockPolicyElement(null,title));
	}

    public MockTreeNode(String name, PolicyElement element) {
        super(null);
        this.panel = new MockPolicyElementController(new MockPolicyElement(element, name));
    }

	public PolicyElementController getAssociatedPolicyElementController() {
		return panel;
	}

	/**
	 * Returns the same controller as getAssociatedPolicyElementController.
	 */
	public Object getUserObject() {
		return panel;
	}

	public void add(GuiComponent aComp) {
	}

        protected void addErrorHandler(MutableTreeNode node) {
        }

}
