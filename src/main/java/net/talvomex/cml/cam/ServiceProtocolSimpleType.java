/*
 * Schema simple type for service protocols that pairs the model with its editor. Each instance it
 * creates is a ServiceProtocolTypeInstance, and ServiceProtocolTypeComponent casts its instance to
 * that class, so the two factory methods must stay matched.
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

public class ServiceProtocolSimpleType extends SimpleType {

	public ServiceProtocolSimpleType(Element simpleTypeDef,
			SchemaHeader header) {
		super(simpleTypeDef,header);
	}

	public TypeInstance createTypeInstance(PolicyElement aParent, ComplexTypeAttribute cta,
			String complexTypeName, String instancePrefix) throws InvalidSchemaException {
		// The instance prefix is not used.
		return new ServiceProtocolTypeInstance( aParent, cta, complexTypeName);
	}

	public TypeComponent createTypeComponent(TypeInstance instance,
			ErrorTracker errorTracker) {
		return new ServiceProtocolTypeComponent(instance, errorTracker);
	}

	/**
	 * Accepts any value; the editor offers only UDP and TCP when the entry is not locked.
	 */
	public void validate(Object value) throws ValidationException {
		
	}
}
