package net.talvomex.cpe.view;

import javax.swing.tree.MutableTreeNode;

import net.talvomex.cpe.model.MockPolicyElement;
import net.talvomex.cpe.model.PolicyElement;

/**
 * Test tree node whose controller wraps a mock element made from the given element and name.
 * Adding components and error handlers does nothing.
 */
class MockTreeNode extends StateHandlingTreeNode implements PolicyElementControllerTreeNode {
    
    private PolicyElementController panel = new MockPolicyElementController();
    
    public MockTreeNode(String name, PolicyElement element) {
        super(null);
        // Replaces the controller created by the field initializer.
        this.panel = new MockPolicyElementController(new MockPolicyElement(element, name));
    }
    
    public void add(GuiComponent component) {
    	// do nothing
    }
    public PolicyElementController getAssociatedPolicyElementController() {
        return panel;
    }
    
    protected void addErrorHandler(MutableTreeNode parent) {
    	//no op
    }
 
}
