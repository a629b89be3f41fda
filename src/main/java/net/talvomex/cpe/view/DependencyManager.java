package net.talvomex.cpe.view;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.DependencyDefinition;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.typecomponent.Dependency;
import net.talvomex.cpe.typecomponent.DependencyTracker;

/**
 * Tracks GUI components and their dependencies while a policy view is built. Components inside a
 * composite inherit the dependency on top of the composite stack.
 */
public class DependencyManager {

	/**
	 * Every Dependency created by add() is queued here, including ones already resolved by
	 * addAndResolve(). Only unloadDependencies() empties it.
	 */
	protected ArrayList dependenciesToResolve = new ArrayList(0);
	/**
	 * Holds DependencyDefinitions of the enclosing composites, innermost on top. Null is never
	 * pushed.
	 */
	protected Stack compositePolicyElementDependencyStack = new Stack();

	/**
	 * Keyed by fully qualified name, so a later component with the same name replaces the earlier
	 * one.
	 */
	public HashMap guiComponents = new HashMap(0);

	/**
	 * Clear all dependent world information.
	 */
	public void unloadDependencies() {
		guiComponents.clear();
		dependenciesToResolve.clear();
		compositePolicyElementDependencyStack.clear();
	}

	/**
	 * Push the dependency produced by a CompositePolicyElement onto the stack.
	 * Nothing is pushed if the dependency is null.
	 * 
	 * @param dependency
	 *            the dependency to push, may be null
	 */
	public void pushCompositePolicyElementDependency(
			DependencyDefinition dependency) {
		if (dependency != null) {
			compositePolicyElementDependencyStack.push(dependency);
		}
	}

	/**
	 * Pop the top dependency off the stack if the given dependency is not
	 * null, matching a previous call to
	 * pushCompositePolicyElementDependency(DependencyDefinition).
	 * 
	 * @param dependency
	 *            the dependency that was pushed, may be null
	 */
	public void popCompositePolicyElementDependency(
			DependencyDefinition dependency) {
		// Pops only for non-null, mirroring the push rule, so the caller must pass the same value
		// it pushed to keep the stack balanced.
		if (dependency != null) {
			compositePolicyElementDependencyStack.pop();
		}
	}

	/**
	 * Pop the top dependency off the stack unconditionally. Generally you want
	 * to use the popCompositePolicyElementDependency(DependencyDefinition)
	 * form.
	 */
	private DependencyDefinition popCompositePolicyElementDependency() {
		// Throws EmptyStackException if the stack is empty.
		return (DependencyDefinition) compositePolicyElementDependencyStack
				.pop();
	}

	/**
	 * Register the component and create its dependency, if it has one.
	 * 
	 * @param component
	 *            the component to register
	 * @return returns the dependency. The returned dependency can be null if
	 *         there was no dependency associated with the composite or the
	 *         PolicyElement.
	 */
	public Dependency add(GuiComponent component) {
		guiComponents.put(component.getFullyQualifiedName(), component);
		return getDependency(component);
	}

	/**
	 * Add the component and resolve its dependency synchronously against the
	 * given root.
	 * 
	 * @param component
	 *            the component to add
	 * @param root
	 *            the root PolicyElement
	 */
	public void addAndResolve(GuiComponent component, PolicyElement root) {
		Dependency dependency = add(component);
		resolveDependency(dependency, root);
	}

	/**
	 * Use the component's direct dependency if it has one; otherwise use the
	 * dependency inherited from the enclosing composite, marked as implicit.
	 * 
	 * @param component
	 * @return the dependency, or null if there is none
	 */
	private Dependency getDependency(GuiComponent component) {
		DependencyDefinition dependencyDefinition;
		boolean isImplicit = false;
		// A direct dependency always wins. The inherited one is used only when the component has
		// none.
		dependencyDefinition = getDirectDependency(component);
		if (dependencyDefinition == null) {
			dependencyDefinition = getImplicitDependency(component);
			// Set even when no dependency is inherited. A null definition then yields no
			// Dependency, so the flag has no effect.
			isImplicit = true;
		}
		return createDependency(dependencyDefinition, component, isImplicit);
	}

	/**
	 * Get the dependency inherited from the enclosing composite, adjusted for
	 * the case where the component is itself the choice that dependency
	 * depends on.
	 * 
	 * @param component
	 * @return the implicit dependency definition, or null if there is none
	 */
	private DependencyDefinition getImplicitDependency(GuiComponent component) {
		return adjustDependencyForChoice(component, inheritDependency());
	}

	/**
	 * @param component
	 * @return the dependency definition from the component, or null if it has
	 *         none.
	 */
	private DependencyDefinition getDirectDependency(GuiComponent component) {
		return component.getDependencyDefinition();
	}

	/**
	 * A composite PolicyElement should pass its dependency down to all its
	 * elements.
	 * 
	 * @return the dependency on top of the stack, or null if the stack is empty
	 */
	private DependencyDefinition inheritDependency() {
		if (compositePolicyElementDependencyStack.isEmpty()) {
			return null;
		} else {
			return (DependencyDefinition) compositePolicyElementDependencyStack
					.peek();
		}
	}

	/**
	 * If the component is the choice that the inherited dependency depends on,
	 * use the dependency one level below it on the stack instead.
	 * 
	 * @param component
	 * @param dependencyDefinition
	 * @return the dependency definition to use
	 */
	private DependencyDefinition adjustDependencyForChoice(
			GuiComponent component, DependencyDefinition dependencyDefinition) {
		// If we are inside a composite, then we need to make sure that we are
		// not one of its direct elements waiting for a choice.
		if (dependencyDefinition != null
				&& componentIsChoice(component, dependencyDefinition)) {
			// Pop, peek, push: the choice a composite waits on cannot depend on that same
			// composite, so it takes the next outer composite's dependency instead. The result is
			// null with only one level. The stack is restored afterwards.
			DependencyDefinition holdingDependency = popCompositePolicyElementDependency();
			dependencyDefinition = inheritDependency();
			pushCompositePolicyElementDependency(holdingDependency);
		}
		return dependencyDefinition;
	}

	/**
	 * Figure out if this component is a choice.
	 * 
	 * @param component
	 * @param dependencyDefinition
	 * @return true if the dependencyDefinition depends on the component's
	 *         fully qualified name. Otherwise false.
	 */
	private boolean componentIsChoice(GuiComponent component,
			DependencyDefinition dependencyDefinition) {
		// Compares the name the definition depends on with the component's fully qualified name.
		return dependencyDefinition.getDependency().equals(
				component.getFullyQualifiedName());
	}

	/**
	 * Create the dependency for the dependency id. Add the dependency to the
	 * list of dependencies to resolve.
	 * 
	 * @param dependencyDefinition
	 * @param component
	 * @param isImplicit
	 * @return the dependency, or null if there isn't one
	 */
	private Dependency createDependency(
			DependencyDefinition dependencyDefinition, GuiComponent component,
			boolean isImplicit) {
		Dependency dependency = null;
		if (dependencyDefinition != null) {
			dependency = new Dependency(dependencyDefinition, component,
					isImplicit);
			// Only non-null dependencies are queued.
			dependenciesToResolve.add(dependency);
		}
		return dependency;
	}

	/**
	 * After the policy is created you must fix the dependencies. The root is
	 * the root PolicyElement.
	 * 
	 * @param root
	 */
	public void resolveDependencies(PolicyElement root)
			throws InvalidSchemaException {
		for (Iterator i = dependenciesToResolve.iterator(); i.hasNext();) {
			Dependency dependency = (Dependency) i.next();
			resolveDependency(dependency, root);
		}
	}

	/**
	 * Resolve a dependency.
	 * 
	 * @param dependency
	 * @param root
	 */
	private void resolveDependency(Dependency dependency, PolicyElement root) {
		if (dependency != null) {
			TrackableComponent dependeeComponent = getDependeeComponent(
					dependency, root);
			// The tracker is not stored here.
			new DependencyTracker(dependency, dependeeComponent);

		}
	}

	/**
	 * Find the component the dependency depends on, first among the registered
	 * components and then under the root.
	 * 
	 * @param dependency
	 * @param root
	 * @return the dependee component
	 * @throws InvalidSchemaException
	 *             if the dependee is hidden or not trackable
	 */
	private TrackableComponent getDependeeComponent(Dependency dependency,
			PolicyElement root) {
		// Registered components are searched first, so a GuiComponent shadows a model element with
		// the same name.
		Object dependeeObject = guiComponents.get(dependency
				.getDependencyDefinition().getDependency());

		boolean hidden = false;
		if (dependeeObject == null) {
			dependeeObject = root.getElementByFullyQualifiedName(dependency
					.getDependencyDefinition().getDependency());
			// Only elements found under the root are checked for being hidden, and they are cast
			// to TypeInstance. Registered components are never treated as hidden.
			hidden = ((TypeInstance) dependeeObject).isHidden();
		}

		TrackableComponent dependeeComponent = null;
		// Anything not trackable, or hidden, fails with InvalidSchemaException naming the
		// dependee.
		if (dependeeObject instanceof TrackableComponent && !hidden) {
			dependeeComponent = (TrackableComponent) dependeeObject;
		} else {
			throw new InvalidSchemaException(I18n.getEx(
					"BadSchema.InvalidDependency", dependency
							.getDependencyDefinition().getDependency()));
		}
		return dependeeComponent;
	}

}
