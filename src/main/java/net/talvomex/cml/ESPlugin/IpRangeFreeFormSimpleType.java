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
 * Simple type for free-form lists of IP ranges. Validation is delegated to the static check on
 * IpRangeFreeFormTypeComponent, so both share one rule.
 */
public class IpRangeFreeFormSimpleType extends SimpleType {
	public IpRangeFreeFormSimpleType(String name) {
		super(name);
	}

	public IpRangeFreeFormSimpleType(Element simpleTypeDef, SchemaHeader header)
			throws InvalidSchemaException {
		super(simpleTypeDef, header);
	}

	/**
	 * Checks to see if the value specified is valid.
	 * 
	 * @param value
	 *            the value to check
	 * @throws ValidationException
	 */
	@Override
	public void validate(Object value) throws ValidationException {
		// A non-String value throws ClassCastException and null fails inside the check. No editor's
		// count label is written here.
		if (!IpRangeFreeFormTypeComponent.validate((String) value, null)) {
			throw new ValidationException("Invalid");

		}
	}

	/**
	 * Creates an <code>IpRangeFreeFormTypeComponent</code> for this type.
	 * 
	 * @param instance
	 *            the instance to bind to the type component
	 * @param errorTracker
	 *            the object used to notify of errors
	 * @return a new <code>IpRangeFreeFormTypeComponent</code>
	 */
	public TypeComponent createTypeComponent(TypeInstance instance,
			ErrorTracker errorTracker) {
		return new IpRangeFreeFormTypeComponent(instance, errorTracker);
	}
}
