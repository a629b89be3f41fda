package net.talvomex.cpe.type;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

class MockSimpleType extends SimpleType {
	public MockSimpleType() {
	}

	public MockSimpleType(Element simpleTypeNode, SchemaHeader header)
			throws InvalidSchemaException {
		super(simpleTypeNode, header);
	}
	
	public MockSimpleType(String typeName) {
		super(typeName);
	}

	public TypeComponent createTypeComponent(TypeInstance typeInstance, ErrorTracker tracker) {
		// Callers get no component back.
		return null;
	}

	/**
	 * Empty body never throws, so every value passes validation.
	 */
	public void validate(Object value) throws ValidationException {
	}
}
