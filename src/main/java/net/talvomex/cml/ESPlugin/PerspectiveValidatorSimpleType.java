package net.talvomex.cml.ESPlugin;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

/**
 * This is the simple type that is used by the policy editor to ensure that the Perspective field
 * in the ScannerIpAddress element of the policy contains unique values per IP address.
 */
public class PerspectiveValidatorSimpleType extends SimpleType {

	/**
	 * Accepts any value; uniqueness is enforced by the component's listener instead.
	 */
	public PerspectiveValidatorSimpleType(String name) {
		super(name);
	}

	public PerspectiveValidatorSimpleType(Element simpleTypeDef, SchemaHeader header)
			throws InvalidSchemaException {
		super(simpleTypeDef, header);
	}

	/** This is the method used by super class for validating; any value is accepted.
	 * 
	 * @param value
	 * 		the perspective string
	 */
	@Override
	public void validate(Object value) throws ValidationException {
	}

	/** Returns an instance of the type component corresponding to this simple type.
	 */
	public TypeComponent createTypeComponent(TypeInstance instance, ErrorTracker errorTracker) {
		// Each created component attaches a listener to every sibling Perspective attribute.
		return new PerspectiveValidatorTypeComponent(instance, errorTracker);
	}
	
	
}
