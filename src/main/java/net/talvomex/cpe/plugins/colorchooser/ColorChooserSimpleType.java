/*
 * Defines a schema simple type for colors whose editor is a ColorChooserTypeComponent and which
 * accepts a value only if ColorUtils can read it as a six-digit hex color.
 */
package net.talvomex.cpe.plugins.colorchooser;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

public class ColorChooserSimpleType extends SimpleType
{
	public ColorChooserSimpleType(Element simpleTypeDef, SchemaHeader header)  throws InvalidSchemaException
	{
		super(simpleTypeDef, header);
	}

	public TypeComponent createTypeComponent(TypeInstance instance, ErrorTracker errorTracker)
	{
		return new ColorChooserTypeComponent(instance, errorTracker);
	}

	public void validate(Object value) throws ValidationException
	{
		// The value is cast to String. A null value, one under six characters, or one whose first
		// six characters are not hex pairs makes ColorUtils throw, and that failure becomes a
		// ValidationException naming the rejected text.
		String colorValue = (String) value;

		try
		{
			ColorUtils.validateHexColorValue(colorValue);
		}
		catch (ColorUtils.InvalidColorException ice)
		{
			throw new ValidationException("Invalid color value: '" + colorValue + "'.  Expecting hex value, for example: '00ff00'.");
		}
	}
}
