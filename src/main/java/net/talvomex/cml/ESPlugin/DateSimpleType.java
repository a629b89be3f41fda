/*
 * Schema simple type for date values: validate passes the value to DateTypeComponent.validate and
 * turns a false result into a ValidationException, and createTypeComponent builds a
 * DateTypeComponent.
 */
package net.talvomex.cml.ESPlugin;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

public class DateSimpleType extends SimpleType {
	public DateSimpleType(String aName) {
		super(aName);
	}
	public DateSimpleType(Element aSimpleTypeDef, SchemaHeader aHeader) throws InvalidSchemaException {
		super(aSimpleTypeDef,aHeader);
	}
	public void validate(Object value) throws ValidationException {
		// The value is cast to String, so a value of any other type fails with a
		// ClassCastException before any date check runs.
		if (!DateTypeComponent.validate((String)value))
		{
			throw new ValidationException("Invalid");
		}
	}
	public TypeComponent createTypeComponent(TypeInstance instance, ErrorTracker errorTracker) {
		return new DateTypeComponent(instance,errorTracker);
	}
}
