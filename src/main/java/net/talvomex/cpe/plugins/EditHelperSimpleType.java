package net.talvomex.cpe.plugins;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

/**
 * EditHelper
 * <p>
 *  String type edited with a text field and a menu of insertable placeholders.
 */
public class EditHelperSimpleType extends SimpleType {

    /**
     * @param name
     */
    public EditHelperSimpleType(String name) {
        super(name);
    }

    /**
     * @param simpleTypeDef
     * @param header
     * @throws InvalidSchemaException
     */
    public EditHelperSimpleType(Element simpleTypeDef, SchemaHeader header) throws InvalidSchemaException {
        super(simpleTypeDef, header);
    }


    /* (non-Javadoc)
     * @see net.talvomex.cpe.type.SimpleType#validate(java.lang.Object)
     */
    public void validate(Object value) throws ValidationException {
        // Any value is accepted.
    }


    /* (non-Javadoc)
     * @see net.talvomex.cpe.type.SimpleType#createTypeComponent(net.talvomex.cpe.model.TypeInstance, net.talvomex.cpe.view.ErrorTracker)
     */
    public TypeComponent createTypeComponent(TypeInstance instance, ErrorTracker errorTracker) {
        // Each call makes a new component for the instance. validate accepts any value, so this
        // type never rejects text.
        return new EditHelperTypeComponent(instance, errorTracker);
    }

}
