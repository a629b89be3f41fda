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
 * Simple type for a next start date; any value is accepted and it is shown
 * by a <code>NextStartDateTypeComponent</code>.
 */

public class NextStartDateSimpleType extends SimpleType {
	public NextStartDateSimpleType(String name) {
		super(name);
	}

	public NextStartDateSimpleType(Element simpleTypeDef, SchemaHeader header)
			throws InvalidSchemaException {
		super(simpleTypeDef, header);
	}

	/**
	 * Accepts every value.
	 * 
	 * @param value
	 *            the value to check
	 * @throws ValidationException
	 */
	@Override
	public void validate(Object value) throws ValidationException {

	}

	/**
	 * validate never inspects the value, so null and non-String values pass as well.
	 */
	public TypeComponent createTypeComponent(TypeInstance instance,
			ErrorTracker errorTracker) {
		return new NextStartDateTypeComponent(instance, errorTracker);
	}
}
