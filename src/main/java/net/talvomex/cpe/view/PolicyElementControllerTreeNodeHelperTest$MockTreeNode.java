/*
 * Provides a tree node for tests whose user object and associated controller are the same mock
 * controller, built on a mock element with the given name. Adding components and error handlers
 * does nothing.
 */
package net.talvomex.cpe.view;

import javax.swing.tree.MutableTreeNode;

import net.talvomex.cpe.model.MockPolicyElement;

class MockTreeNode extends StateHandlingTreeNode implements PolicyElementControllerTreeNode {
			public PolicyElementController panel = new MockPolicyElementController();
		
			public MockTreeNode(String name){
				super(null);
				// Replaces the field's default controller, so both getters return the named one.
				panel = new MockPolicyElementController(new MockPolicyElement(null, name));
			}
		
			public PolicyElementController getAssociatedPolicyElementController() {
				return panel;
			}
			public Object getUserObject() {
				return panel;
			}
			/*
			 * @see net.talvomex.cpe.view.PolicyElementControllerTreeNode#add(net.talvomex.cpe.view.GuiComponent)
			 */
			public void add(GuiComponent component) {}
			protected void addErrorHandler(MutableTreeNode pepNode) {}
		}
