/*
 * Simple type for logo values whose editor is a LogoTypeComponent; it accepts every value as
 * valid.
 */
package net.talvomex.cpe.plugins;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

public class LogoSimpleType extends SimpleType {

	public LogoSimpleType(Element simpleTypeDef, SchemaHeader header)
			throws InvalidSchemaException {
		super(simpleTypeDef, header);
	}

	public TypeComponent createTypeComponent(TypeInstance instance,
			ErrorTracker errorTracker) {

		return new LogoTypeComponent(instance, errorTracker);
	}

	/**
	 * Does no checks; the editor rejects unreadable images and images taller than 75 pixels before
	 * a file is taken.
	 */
	public void validate(Object value) throws ValidationException {
	}

}
