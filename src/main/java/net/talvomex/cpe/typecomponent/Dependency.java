/*
 * Pairs a dependency definition with the GUI component it governs, plus a flag saying whether the
 * dependency was inherited. Two instances are equal when their definitions are equal and they hold
 * the same component object. The inherited flag plays no part in equality or hashing.
 */
package net.talvomex.cpe.typecomponent;

import net.talvomex.cpe.schema.DependencyDefinition;
import net.talvomex.cpe.view.GuiComponent;

public class Dependency {
	private final DependencyDefinition dependencyDefinition;
	private final GuiComponent guiComponent;
	public final boolean inherited;
	
	public Dependency(DependencyDefinition dependencyDefinition, GuiComponent guiComponent, boolean inherited) {
		this.dependencyDefinition = dependencyDefinition;
		this.guiComponent = guiComponent;
		this.inherited = inherited;
	}
	
	public DependencyDefinition getDependencyDefinition() {
		return dependencyDefinition;
	}

	public GuiComponent getGuiComponent() {
		return guiComponent;
	}
	
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof Dependency))
			return false;
			
		Dependency other = (Dependency)o;
		// Both fields are used here, so dependencyDefinition must not be null.
		if (other.dependencyDefinition.equals(dependencyDefinition) &&
			other.guiComponent			== guiComponent)
			return true;
		else
			return false;
	}

	
	public int hashCode() {
		// Hashes the same two fields that equals compares, so equal instances hash alike. For
		// example, definition hash 5 and component hash 2 give (37*17+5)*37+2 = 23460.
		int result = 17;
		result = 37*result + dependencyDefinition.hashCode();
		result = 37*result + guiComponent.hashCode();
		return result;
	}
}
