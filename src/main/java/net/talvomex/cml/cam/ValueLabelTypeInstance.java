/*
 * Type instance whose label is the string form of its current value, so the label follows every
 * change of value.
 */
package net.talvomex.cml.cam;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;

/**
 * Type instance that uses its value as its label.
 */
public class ValueLabelTypeInstance extends TypeInstance {

	public ValueLabelTypeInstance(PolicyElement aParent,
			ComplexTypeAttribute anAttribute,
			String containingComplexTypeName) {
		super(aParent, anAttribute, containingComplexTypeName);
	}

    public String getLabel() {
        // Uses the value's toString result directly, with no lookup.
        return getValue().toString();
    }

}
