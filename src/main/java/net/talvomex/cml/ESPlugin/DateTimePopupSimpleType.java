/*
 * Date-time schema type whose validation hands parsing to DateTimePopupTypeComponent.validate and
 * whose editor is a DateTimePopupTypeComponent built for each instance.
 */
package net.talvomex.cml.ESPlugin;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

public class DateTimePopupSimpleType extends SimpleType {
	public DateTimePopupSimpleType(Element aSimpleTypeDef,SchemaHeader aHeader) {
		super(aSimpleTypeDef,aHeader);
	}
	/**
	 * Empty input comes back as "-1" and passes. Text that does not parse is refused with a
	 * ValidationException.
	 */
	public void validate(Object value) throws ValidationException {
		String result;
		try {
			result = DateTimePopupTypeComponent.validate(((String)value));
		} catch (RuntimeException e) {
			// Any unchecked failure, including the InvalidSchemaException raised for text that
			// does not fit yyyy-MM-dd HH:mm:ss exactly (say month 13 or trailing text), becomes a
			// ValidationException naming the value.
			throw new ValidationException(I18n.getEx("UI.Validate.InvalidDateTime",value));
		}
		if (result.equals(""))
		{
			throw new ValidationException(I18n.getEx("UI.Validate.InvalidDateTime",value));
		}
	}
	public TypeComponent createTypeComponent(TypeInstance instance, ErrorTracker errorTracker) {
		// Each call returns a separate editor bound to the given instance.
		return new DateTimePopupTypeComponent(instance,errorTracker);
	}
}
