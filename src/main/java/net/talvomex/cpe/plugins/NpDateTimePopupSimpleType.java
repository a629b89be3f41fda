/*
 * Date-time simple type backed by NpDateTimePopupTypeComponent. Values are stored as strings that
 * SchemaDateTimeUtil must be able to parse, and they are shown in the short date-time style, in
 * GMT.
 */
package net.talvomex.cpe.plugins;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.TimeZone;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.SchemaDateTimeUtil;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

public class NpDateTimePopupSimpleType extends SimpleType {

	public NpDateTimePopupSimpleType(Element simpleTypeDef,
			SchemaHeader header) {
		super(simpleTypeDef, header);
	}

	/**
	 * A parse failure becomes a ValidationException with the localized invalid-date message.
	 */
	public void validate(Object value) throws ValidationException {

		try {
			SchemaDateTimeUtil.parseDateTime((String) value);
		} catch (ParseException e) {
			throw new ValidationException(I18n.getEx(
					"UI.Validate.InvalidDateTime", value));
		}
	}

	public TypeComponent createTypeComponent(TypeInstance instance,
			ErrorTracker errorTracker) {
		return new NpDateTimePopupTypeComponent(instance, errorTracker);
	}

	/**
	 * Null values and strings shorter than two characters are returned unchanged. Other values are
	 * parsed and formatted in the default locale's short style, in GMT. Unparsable text raises
	 * InvalidSchemaException instead of being shown.
	 */
	public Object getRenderingValue(Object value) {

		String dateTimeString = (String) value;
		if (dateTimeString != null && dateTimeString.length() > 1) {
			try {
				Calendar cal = SchemaDateTimeUtil
						.parseDateTime(dateTimeString);

				DateFormat df = DateFormat.getDateTimeInstance(
						DateFormat.SHORT, DateFormat.SHORT);
				df.setTimeZone(TimeZone.getTimeZone("GMT"));
				return df.format(cal.getTime());
			} catch (ParseException e) {
				throw new InvalidSchemaException(e, e.getMessage(),
						"Parse exception for DateTimePopupTypeComponent during setValue to '" + value + "'");
			}
		}

		return value;
	}
}
