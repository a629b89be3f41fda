/*
 * Schema simple type for file checksum values, whose editor is a FileChecksumTypeComponent created
 * for each instance.
 */
package net.talvomex.cpe.plugins.filechecksum;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

public class FileChecksumSimpleType extends SimpleType {
    public FileChecksumSimpleType(Element simpleTypeDef, SchemaHeader header) throws InvalidSchemaException {
        super(simpleTypeDef, header);
    }

    public TypeComponent createTypeComponent(TypeInstance instance, ErrorTracker errorTracker) {
        return (new FileChecksumTypeComponent(instance, errorTracker));
    }

    /**
     * The body is empty, so no value raises ValidationException here.
     */
    public void validate(Object value) throws ValidationException {

    }
}
