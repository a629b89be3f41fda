/*
 * Schema simple type for the current-start-date field: validate accepts every value, and
 * createTypeComponent builds a CurrentStartDateTypeComponent for the given instance and error
 * tracker.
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

public class CurrentStartDateSimpleType extends SimpleType {
	public CurrentStartDateSimpleType(String aName) {
		super(aName);
	}
	public CurrentStartDateSimpleType(Element aSimpleTypeDef,SchemaHeader aHeader) throws InvalidSchemaException {
		super(aSimpleTypeDef,aHeader);
	}
	/**
	 * Nothing is rejected because the matching component computes its own display text and never
	 * writes a value back.
	 */
	public void validate(Object value) throws ValidationException {
	}
	public TypeComponent createTypeComponent(TypeInstance instance,ErrorTracker errorTracker) {
		return new CurrentStartDateTypeComponent(instance,errorTracker);
	}
}
