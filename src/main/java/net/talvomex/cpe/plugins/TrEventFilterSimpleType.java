/*
 * Defines a schema simple type whose validate accepts every value and whose editor is a
 * TrEventFilterTypeComponent. The constructors pass the name, or the schema element and header,
 * straight to SimpleType.
 */
package net.talvomex.cpe.plugins;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

public class TrEventFilterSimpleType extends SimpleType {

    public TrEventFilterSimpleType(String name) {
        super(name);
    }

    public TrEventFilterSimpleType(Element simpleTypeDef, SchemaHeader header) throws InvalidSchemaException {
        super(simpleTypeDef, header);
    }

    public void validate(Object value) throws ValidationException {
    }

    /**
     * Returns a new component on each call, bound to the given instance and error tracker.
     */
    public TypeComponent createTypeComponent(TypeInstance instance, ErrorTracker errorTracker) {
        return new TrEventFilterTypeComponent(instance, errorTracker);
    }

}
