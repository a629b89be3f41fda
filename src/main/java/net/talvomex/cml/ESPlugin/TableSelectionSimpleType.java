/*
 * Schema simple type for the weekly hour grid, built either from a bare name or from a schema
 * element and header. Its validate defers to TableSelectionTypeComponent.validate, which returns
 * true for every string, so a String value is never rejected. createTypeComponent gives each
 * instance its own TableSelectionTypeComponent editor.
 */
package net.talvomex.cml.ESPlugin;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

public class TableSelectionSimpleType extends SimpleType {

    public TableSelectionSimpleType(String name) {
        super(name);
    }

    public TableSelectionSimpleType(Element simpleTypeDef, SchemaHeader header) throws InvalidSchemaException {
        super(simpleTypeDef, header);
    }

    public void validate(Object value) throws ValidationException {
        if (!TableSelectionTypeComponent.validate((String) value)) {
            throw new ValidationException("Invalid");
        }
    }

    /**
     * Answers the type component renderer to edit an instance of this type.
     */
    public TypeComponent createTypeComponent(TypeInstance instance,
            ErrorTracker errorTracker) {
        return new TableSelectionTypeComponent(instance, errorTracker);
    }
}
