package net.talvomex.cpe.typecomponent;

import net.talvomex.cpe.view.TrackableComponent;
import net.talvomex.cpe.view.TrackableComponentListener;
import net.talvomex.cpe.view.TrackableStateChangedEvent;

/**
 * One DependencyTracker listens to a Dependency on a TypeComponent as well as another 
 * TrackableComponent which implemented an interface on which other TypeComponents depend.
 * 
 */
public class DependencyTracker implements TrackableComponentListener {
	public final Dependency dependency;
	public final TrackableComponent trackedComponent;
	
	/**
	 * Registers with both sides and then applies the current state, so the dependent component is
	 * right before any state change fires.
	 */
	public DependencyTracker(Dependency dependency, TrackableComponent trackedComponent) {
		this.dependency = dependency;
		this.dependency.getGuiComponent().setDependencyTracker(this);
		
		// Must be assigned before setDependentEnabled below, which reads it.
		this.trackedComponent = trackedComponent;
		this.trackedComponent.addTrackableComponentListener(this);
		
		setDependentEnabled();
	}
	
	public void trackableStateChanged(TrackableStateChangedEvent event) {
		setDependentEnabled();
	}

	/**
	 * The dependent component is enabled only while the tracked component approves this
	 * dependency's definition.
	 */
	private void setDependentEnabled() {
		dependency.getGuiComponent().setEnabled(trackedComponent.shouldDependentBeEnabled(dependency.getDependencyDefinition()));
	}
}
