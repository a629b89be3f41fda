/*
 * Schema simple type whose values are edited with the check-picker table in CSVTypeComponent; its
 * validate accepts every value, so no input raises ValidationException.
 */
package net.talvomex.cml.cam;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

public class CSVSimpleType extends SimpleType {

    // any value is accepted
    @Override
    public void validate(Object objValue) throws ValidationException {
        
    }

    /**
     * Constructor taking only a type name.
     */
    public CSVSimpleType (String name) {
        super (name);
    }

    /**
     * Builds the type from its schema definition element, leaving parsing and any
     * InvalidSchemaException to SimpleType.
     */
    public CSVSimpleType(Element simpleTypeDef, SchemaHeader header)
            throws InvalidSchemaException {
        super (simpleTypeDef, header);
    }

    /**
     * Each call gives the instance its own new picker component.
     */
    public TypeComponent createTypeComponent(TypeInstance typeInstance,
            ErrorTracker errorTracker) {
        return new CSVTypeComponent (typeInstance, errorTracker);
    }

}
