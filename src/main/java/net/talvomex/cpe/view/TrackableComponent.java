package net.talvomex.cpe.view;

import net.talvomex.cpe.schema.DependencyDefinition;

/**
 * TrackableComponent is a component that can track it's state
 */
public interface TrackableComponent extends Indentable
{
    /**
     * If the state of this component warrants its dependent definition to be enabled, this method returns true.
     */
    boolean shouldDependentBeEnabled(DependencyDefinition depDef);

    /**
     * add a trackable component listener
     *
     * @param listener listener
     */
    void addTrackableComponentListener(TrackableComponentListener listener);
}
