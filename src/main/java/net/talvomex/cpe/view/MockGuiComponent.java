package net.talvomex.cpe.view;

import java.awt.Dimension;
import java.awt.GridBagConstraints;

import javax.swing.JComponent;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.DependencyDefinition;
import net.talvomex.cpe.typecomponent.DependencyTracker;

/**
 * Mocks a GuiComponent, so that we can add a fake component to a controller.
 */
class MockGuiComponent extends JComponent implements GuiComponent {
	private static final Dimension EMPTY_DIMENSION = new Dimension();
	/**
	 * Set by dispose so that tests can check the component was disposed.
	 */
	public boolean disposeCalled;
	private String dependency;
	private String name;
	
	public MockGuiComponent(String name, String dependency) {
		this.name = name;
		this.dependency = dependency;
	}
	
	public JComponent getComponent() {
		return this;
	}
	public PolicyElement getPolicyElement() {
		return null;
	}
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}
	public String getDependency() {
		return dependency;
	}
	public void setDependencyTracker(DependencyTracker tracker) {}
	public int getIndentation() {
		return 0;
	}

	public String getFullyQualifiedName() {
		return name;
	}

	/**
	 * Returns an empty Dimension to avoid un-necessary layout of 
	 * this GUI Component.
	 * @return an empty Dimension.
	 */
	public Dimension getPreferredSize() {
		// Every instance returns the same static zero-size Dimension, so a caller that changes it
		// changes it for all.
		return EMPTY_DIMENSION;
	}

	/**
	 * @see GuiComponent#setBounds(int, int, int, int).
	 */
	public void setBounds(int x, int y, int width, int height){
		// Do nothing.
	}

	public int getFill() {
		return GridBagConstraints.NONE;
	}
	
	public void lastChanceInit() {}
	
	public void refreshFromModel() {}
	
	public String getGuiProperty(String name) {
		return null;
	}
	
	public void addToPolicyElementController(PolicyElementController policyElementController) {
		// Adds the component itself to the controller.
		policyElementController.add(this);
	}
	
	public void dispose() {
		disposeCalled = true;
	}
	
	public DependencyDefinition getDependencyDefinition() {
		return null;
	}
	
	public void setReadOnly() {
		SwingUtils.setReadOnly(this);
	}
	
}
