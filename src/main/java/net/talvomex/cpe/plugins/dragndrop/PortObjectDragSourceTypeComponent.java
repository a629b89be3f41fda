/*
 * Port object drag source that keeps all behaviour of NetworkObjectDragSourceTypeComponent except
 * the transfer data.
 */
package net.talvomex.cpe.plugins.dragndrop;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.view.ErrorTracker;

public class PortObjectDragSourceTypeComponent extends
		NetworkObjectDragSourceTypeComponent {

	/**
	 * Its parameter order matches the four-element argument array built by
	 * ReflectedTransferableTypeComponent.
	 */
	public PortObjectDragSourceTypeComponent(TypeInstance aRelatedInstance,
			ErrorTracker anErrorTracker, NetworkObjectDragSourceDefinition aDefinition, FindableNetworkObjectUsage findable) {
		super(aRelatedInstance, anErrorTracker, aDefinition, findable);
	}
	
	@Override
	public Object getTransferData() {
        return new PortObjectTransferMemento(this);
    }

}
