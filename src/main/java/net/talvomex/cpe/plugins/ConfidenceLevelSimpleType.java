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
 * 
 * Example of custom UI component.
 */
public class ConfidenceLevelSimpleType extends SimpleType
{
    public ConfidenceLevelSimpleType(String name)
    {
        super(name);
    }

    /*
     * This is a simple construction technique - you should still have a method
     * in your derived class that gathers pattern or enumeration values from the
     * type definition.
     */
    public ConfidenceLevelSimpleType(Element simpleTypeDef, SchemaHeader header)
    throws InvalidSchemaException
    {
        super(simpleTypeDef, header);
    }

    /**
     * Every value passes here, including empty, non-numeric or out-of-range strings. Any such
     * check must be added in this method.
     */
    @Override
    public void validate(Object value) throws ValidationException
    {
        /*
         * Optional validation logic. No validation done by default by this
         * sample - all values are okay, even if they don't make sense.
         */
        return;
    }

    @Override
    public TypeComponent createTypeComponent(TypeInstance instance, ErrorTracker errorTracker)
    {
        // Each call builds a separate component bound to the given instance.
        return new ConfidenceLevelTypeComponent(instance, errorTracker);
    }

}
