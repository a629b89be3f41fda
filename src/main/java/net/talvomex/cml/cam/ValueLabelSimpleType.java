/*
 * Label simple type that differs from LabelSimpleType only in the instance it creates: a
 * ValueLabelTypeInstance, whose label is its own value.
 */
package net.talvomex.cml.cam;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.plugins.LabelSimpleType;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;

import org.jdom.Element;

/**
 * Label type whose instances use their value as their label.
 */
public class ValueLabelSimpleType extends LabelSimpleType {

    public ValueLabelSimpleType(Element simpleTypeDef, SchemaHeader header) {
		super(simpleTypeDef,header);
	}

	public TypeInstance createTypeInstance(PolicyElement aParent, ComplexTypeAttribute cta,
			String complexTypeName, String instancePrefix) throws InvalidSchemaException {
		// The instance prefix is ignored. Everything else, including the display component, is
		// inherited.
		return new ValueLabelTypeInstance( aParent, cta, complexTypeName);
	}

}
