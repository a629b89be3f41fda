/*
 * Defines a simple type that accepts every value and whose type component holds a value without
 * drawing anything. The three constructors only forward to the matching SimpleType constructor,
 * and createTypeComponent hands each instance to a ChildElementChooserTypeComponent.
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

/**
 * Simple type whose values are not validated and which renders as an invisible component.
 */
public class ChildElementChooserSimpleType extends SimpleType {

    public ChildElementChooserSimpleType() {
        super();
    }

    public ChildElementChooserSimpleType(final String str) {
        super(str);
    }

    public ChildElementChooserSimpleType(final Element simpleTypeNode, final SchemaHeader header)
            throws InvalidSchemaException {
        super(simpleTypeNode, header);
    }


    /**
     * Validation never throws, so any object, including null, passes.
     */
    @Override
    public void validate(final Object object) throws ValidationException {
        // Anything goes.
    }


    @Override
    public TypeComponent createTypeComponent(final TypeInstance instance, final ErrorTracker tracker) {
        // The error tracker is not passed on; the component receives only the instance.
        return new ChildElementChooserTypeComponent(instance);
    }

}
