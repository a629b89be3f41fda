/*
 * Test double for PolicyElementController that gives the superclass a fresh LinkManager and
 * DependencyManager and records in public flags whether refreshFromModel and dispose ran, so tests
 * can assert on them.
 */
package net.talvomex.cpe.view;

import net.talvomex.cpe.model.MockPolicyElement;
import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.model.PolicyElement;

/**
 * Test object to understand the behaviour of the abstract class PolicyElementController.
 */
public class MockPolicyElementController extends PolicyElementController {

	public boolean refreshFromModelCalled;
	public boolean disposeCalled;
	
	public MockPolicyElementController() {
		this(new MockPolicyElement());
	}
	public MockPolicyElementController(Policy model) {
		super(model, new LinkManager(), new DependencyManager());
	}
	public MockPolicyElementController(PolicyElement element) {
		super(element, new LinkManager(), new DependencyManager());
	}
	public void refreshFromModel() {
		super.refreshFromModel();
		// The flag is set only after the superclass call returns, so it stays false if that call
		// throws.
		this.refreshFromModelCalled = true;
	}
	public void dispose() {
		super.dispose();
		this.disposeCalled = true;
	}
}
