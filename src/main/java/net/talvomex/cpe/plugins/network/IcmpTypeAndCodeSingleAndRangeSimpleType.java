/*
 * Schema type for ICMP type and code values. It applies the inherited 0–255 single-and-range
 * checks to the code part and then rejects a blank type or code. createValueObject turns schema
 * strings into IcmpTypeAndCode objects, and createTypeComponent supplies the matching editor.
 */
package net.talvomex.cpe.plugins.network;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

public class IcmpTypeAndCodeSingleAndRangeSimpleType extends ZeroThroughTwoHundredFiftyFiveSingleAndRangeSimpleType
{
    public IcmpTypeAndCodeSingleAndRangeSimpleType(Element element, SchemaHeader header) throws InvalidSchemaException
    {
        super(element, header);
    }

	protected String getRange(Object value)
	{
			// The value must be an IcmpTypeAndCode. The result is the joined code, such as "0-15".
			return ((IcmpTypeAndCode) value).getCode();
	}

	public Object createValueObject(String schemaValue)
	{
		if (schemaValue == null) return null;
		return new IcmpTypeAndCode(schemaValue);
	}

	protected void dataFieldValidate(Object value) throws ValidationException
	{
		// The range check runs first, so its error is reported before the blank check below.
		super.dataFieldValidate(getRange(value)); // Add in standard checking
		if (isTypeOrCodeBlank((IcmpTypeAndCode) value))
			throw new ValidationException(I18n.getEx("UI.SingleAndRangeSimpleType.ValidationFailed.IcmpError"));
	}

	private boolean isTypeOrCodeBlank(IcmpTypeAndCode icmp)
	{
		// For example, type "8" with an empty code fails.
		return "".equals(getRange(icmp)) || "".equals(icmp.getType());
	}

	public TypeComponent createTypeComponent(TypeInstance relatedInstance, ErrorTracker errorTracker)
	{
		return new IcmpTypeAndCodeTypeComponent(relatedInstance, errorTracker);
	}
}
