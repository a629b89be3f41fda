package net.talvomex.cml.ESPlugin;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

/**
 * This class defines the behavior of a simple type for a component service.
 *
 */
public class TimeStampSimpleType extends SimpleType {

    public TimeStampSimpleType(String name) {
        super(name);
    }

    public TimeStampSimpleType(Element simpleTypeDef, SchemaHeader header) throws InvalidSchemaException {

        super(simpleTypeDef, header);
    }

    /**
     * Accepts every String, since the component's validate always returns true. A non-String value
     * throws ClassCastException before that check.
     */
    public void validate(Object value) throws ValidationException {
        if (!TimeStampTypeComponent.validate((String) value)) {
            throw new ValidationException("Invalid");
        }
    }

    /**
     * Answers the type component renderer to edit an instance of this type.
     *
     * @param instance the type instance
     * @param errorTracker specific error tracker arrangement
     * @return the type component
     */
    public TypeComponent createTypeComponent(TypeInstance instance, ErrorTracker errorTracker) {
        // The component ignores the stored value and reports the time at which it is read.
        return new TimeStampTypeComponent(instance, errorTracker);
    }
}
