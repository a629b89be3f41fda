/*
 * Checks a schema-defined string in two steps: the inherited regular-expression check runs first,
 * on the value's string form, and then StringToUpperCaseTypeComponent.validate rejects an empty
 * string. The editor it hands out is that component, which upper-cases the text on each key
 * release.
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

public class StringToUpperCaseSimpleType extends RegExSimpleType {

    public StringToUpperCaseSimpleType(Element simpleTypeDef, SchemaHeader header) throws InvalidSchemaException {
        super(simpleTypeDef, header);
    }

    public void validate(Object value) throws ValidationException {
        super.validate(value.toString());

        // The value is cast to String here, so it must be a String and not just something whose
        // toString passes the pattern check above.
        if (!StringToUpperCaseTypeComponent.validate((String) value)) {
            throw new ValidationException("Invalid");
        }
    }

    /**
     * Answers the type component renderer to edit an instance of this type.
     */
    public TypeComponent createTypeComponent(TypeInstance instance,
            ErrorTracker errorTracker) {
        return new StringToUpperCaseTypeComponent(instance, errorTracker);
    }

}
