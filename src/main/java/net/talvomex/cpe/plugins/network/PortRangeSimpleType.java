/*
 * Schema type for port ranges. The inherited regex checks the string form, and then the start must
 * not exceed the end.
 */
package net.talvomex.cpe.plugins.network;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.RegExSimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

public class PortRangeSimpleType extends RegExSimpleType
{
    public PortRangeSimpleType(Element element, SchemaHeader header) throws InvalidSchemaException
    {
        super(element, header);
    }

	public Object createValueObject(String schemaValue)
	{
		if (schemaValue == null) return null;
		return new PortRange(schemaValue);
	}

	public TypeComponent createTypeComponent(TypeInstance relatedInstance, ErrorTracker errorTracker)
	{
		return new PortRangeTypeComponent(relatedInstance, errorTracker);
	}

	public void validate(Object value) throws ValidationException
	{
		PortRange port = (PortRange)value;
		// The regex check sees the PortRange's string form, such as "80-" or "".
		super.validate(value.toString()); // Add in standard checking
		// Blank sides compare as -1. So a blank start with end 443 passes, while "100-" compares
		// 100 with -1 and fails.
		if (stringToInteger(port.getStartPort()).compareTo(
			stringToInteger(port.getEndPort())) > 0)
			throw new ValidationException(
				I18n.getEx("UI.Validate.PortRangeIncorrect", value));
	}

	private Integer stringToInteger(String value)
	{
		try
		{
			return Integer.valueOf(value);
		}
		catch (NumberFormatException e)
		{
			// -1 matches the marker PortRange uses for a missing side.
			return new Integer(-1);
		}
	}
}
