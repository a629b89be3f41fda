/*
 * Schema simple type for severity levels. It creates SeverityLevelStringTypeInstance objects,
 * which render the stored number as a localized label. It shows them through a LabelTypeComponent
 * built from the instance alone, with no error tracker.
 */
package net.talvomex.cml.cam;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

public class SeverityLevelStringSimpleType extends SimpleType {

	public SeverityLevelStringSimpleType(Element simpleTypeDef,
			SchemaHeader header) {
		super(simpleTypeDef,header);
	}

	public TypeInstance createTypeInstance(PolicyElement aParent, ComplexTypeAttribute cta,
			String complexTypeName, String instancePrefix) throws InvalidSchemaException {
		// The instance prefix is not used.
		return new SeverityLevelStringTypeInstance( aParent, cta, complexTypeName);
	}

	public TypeComponent createTypeComponent(TypeInstance instance,
			ErrorTracker errorTracker) {
		return new LabelTypeComponent(instance);
	}

	/**
	 * Accepts any value; anything other than "1" or "2" later renders as High.
	 */
	public void validate(Object value) throws ValidationException {
		
	}
}
