/*
 * Read-only string simple type for XPU identifiers. It creates XpuStringTypeInstance objects so
 * they sort numerically, and it displays them through a LabelTypeComponent built without the error
 * tracker.
 */
package net.talvomex.cml.cam;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

public class XpuStringSimpleType extends ReadOnlyStringSimpleType {

	public XpuStringSimpleType(Element simpleTypeDef,
			SchemaHeader header) {
		super(simpleTypeDef,header);
	}

	public TypeInstance createTypeInstance(PolicyElement aParent, ComplexTypeAttribute cta,
			String complexTypeName, String instancePrefix) throws InvalidSchemaException {
		// The instance prefix is not used.
		return new XpuStringTypeInstance( aParent, cta, complexTypeName);
	}

	public TypeComponent createTypeComponent(TypeInstance instance,
			ErrorTracker errorTracker) {
		return new LabelTypeComponent(instance);
	}

	/**
	 * Accepts any value. Identifiers that do not parse as major.minor still sort, through the
	 * inherited ordering.
	 */
	public void validate(Object value) throws ValidationException {
		
	}
}
