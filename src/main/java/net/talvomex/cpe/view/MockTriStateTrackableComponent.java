/*
 * Test double that takes its names from MockGuiComponent and answers the tri-state calls with
 * fixed results: dependents are never enabled, the state is always UNSPECIFIED, and listeners and
 * state changes are ignored.
 */
package net.talvomex.cpe.view;

import net.talvomex.cpe.schema.DependencyDefinition;
import net.talvomex.cpe.typecomponent.TriState;

class MockTriStateTrackableComponent extends MockGuiComponent implements
		TriStateTrackableComponent {

	public MockTriStateTrackableComponent(String fullyQualifiedName, String path) {
		super(fullyQualifiedName, path);
	}

	public boolean shouldDependentBeEnabled(DependencyDefinition dependent) {
		return false;
	}

	public void addTrackableComponentListener(TrackableComponentListener l) {
		
	}

	public TriState getState() {
		return TriState.UNSPECIFIED;
	}

	public void setState(TriState state) {
		
	}

	public void advanceState() {
	}

	public int getIndentation() {
		return 0;
	}

}
