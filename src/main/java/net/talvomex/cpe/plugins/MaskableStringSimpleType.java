/*
 * Regular-expression string type whose editor masks the typed text. Both component factories
 * return a MaskableStringTypeComponent, one passing a maximum length and one without; validation
 * is left entirely to RegExSimpleType.
 */
package net.talvomex.cpe.plugins;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.RegExSimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

public class MaskableStringSimpleType extends RegExSimpleType {

	public MaskableStringSimpleType(Element simpleTypeDef,
			SchemaHeader header)
			throws InvalidSchemaException {
		super(simpleTypeDef, header);
	}

	protected TypeComponent createUnlimitedLengthTypeComponent(
			TypeInstance instance, ErrorTracker errorTracker) {
		return new MaskableStringTypeComponent(instance, errorTracker);
	}

	protected TypeComponent createMaxLengthTypeComponent(TypeInstance instance,
			ErrorTracker errorTracker, int maxLength) {
		return new MaskableStringTypeComponent(instance, maxLength, errorTracker);
	}

	/**
	 * Delegates to the parent's regular-expression checks unchanged.
	 */
	public void validate(Object value) throws ValidationException {
		super.validate(value);
	}

}
