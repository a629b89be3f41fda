/*
 * Checks a value as text against the inherited regular-expression type, and supplies a combo-box
 * editor listing file names read from a support XML document.
 */
package net.talvomex.cml.ESPlugin;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.RegExSimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

public class FilelistSimpleType extends RegExSimpleType 
	{

	public FilelistSimpleType(Element simpleTypeDef, SchemaHeader header) throws InvalidSchemaException
		{
		super(simpleTypeDef, header);
		}

	// validates the string form of the value
public void validate(Object value) throws ValidationException
		{
		// Converts the value to a string first, so any object is checked by its toString form; a
		// null value throws NullPointerException.
		super.validate(value.toString());
		}

public TypeComponent createTypeComponent(TypeInstance instance, ErrorTracker errorTracker)
		{
		return new FilelistTypeComponent(instance, errorTracker);
		}
	}
