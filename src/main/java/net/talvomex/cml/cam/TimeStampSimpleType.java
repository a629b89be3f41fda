/*
 * Schema simple type for timestamps. It can be built from a bare name or from a schema element. It
 * edits through TimeStampTypeComponent and passes validation to that component's static validate
 * method.
 */
package net.talvomex.cml.cam;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

public class TimeStampSimpleType extends SimpleType {

	public TimeStampSimpleType(String name) {
		super(name);
	}

	public TimeStampSimpleType(Element simpleTypeDef,
			SchemaHeader header) throws InvalidSchemaException {
		super(simpleTypeDef,header);
	}

	/*
	 * The value passed will be a string in the format
	 * MM-dd-yyyy H:m:s:S.
	 * 
	 *  @see net.talvomex.cpe.type.SimpleType#validate(java.lang.Object)
	 */
	public void validate(Object value) throws ValidationException {
		// A false result becomes a ValidationException with the message "Invalid". The cast
		// requires a String value.
		if(!TimeStampTypeComponent.validate((String)value)) {
			throw new ValidationException("Invalid");
		}
	}
	
	public TypeComponent createTypeComponent(TypeInstance instance,
			ErrorTracker errorTracker) {
		return new TimeStampTypeComponent(instance, errorTracker);
	}
}
