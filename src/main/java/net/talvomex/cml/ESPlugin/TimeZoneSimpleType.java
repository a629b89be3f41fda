/*
 * Schema simple type whose editor is a TimeZoneTypeComponent, which stores its value as the
 * whole-hour raw GMT offset and the zone id joined by a colon, so a raw offset of -18000000 ms is
 * stored as "-5:" followed by the id.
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

public class TimeZoneSimpleType extends SimpleType {

    public TimeZoneSimpleType(String name){
        super(name);
    }

    public TimeZoneSimpleType(Element simpleTypeDef, SchemaHeader header) throws InvalidSchemaException {
        super(simpleTypeDef, header);

    }

    @Override
    public void validate(Object value) throws ValidationException {
        // The cast expects a String value, and the shown check accepts any string.
        if (!TimeZoneTypeComponent.validate((String)value)){
            throw new ValidationException("Invalid");
        }
    }

    public TypeComponent createTypeComponent(TypeInstance instance, ErrorTracker errorTracker){
        return new TimeZoneTypeComponent(instance, errorTracker);
    }
}
