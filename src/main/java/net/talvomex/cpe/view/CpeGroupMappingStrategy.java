package net.talvomex.cpe.view;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.gui.grid.GroupValueMappingStrategy;

/**
 * Supports the cpe classes by rendering in the Group
 * Row the renderValue of the PoilcyElement. All other
 * objects are passed as it.
 */
public class CpeGroupMappingStrategy implements GroupValueMappingStrategy {

	public Object transformValue(Object value) {
		// Policy elements show their rendering value; any other value is returned unchanged.
		if (value instanceof PolicyElement) {
			return ((PolicyElement) value).getRenderingValue();
		}
		return value;
	}

}
