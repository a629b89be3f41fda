/*
 * Simple type for the primary interface checkbox plugin. It accepts any value, since validate is
 * empty, and hands each instance a PrimaryInterfaceCheckboxTypeComponent as its editor. It can be
 * built from a bare name or from a schema definition and its header.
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

public class PrimaryInterfaceCheckboxSimpleType extends SimpleType
{
    /**
     *  constructor for this plug-in
     */
    public PrimaryInterfaceCheckboxSimpleType(String name)
    {
        super(name);
    }

    public PrimaryInterfaceCheckboxSimpleType(Element simpleTypeDef, SchemaHeader header)
        throws InvalidSchemaException
    {
        super(simpleTypeDef,header);
    }

    /**
     * @param value  The value to test a validity 
     * 
     * @see net.talvomex.cpe.type.Type#validate(java.lang.Object)
     */
    
    public void validate(Object value) throws ValidationException
    {
    }

    /**
     * Each call makes a new component, and that component appends an entry for its attribute to a
     * static list that is shared by all such components.
     */
    public TypeComponent createTypeComponent( TypeInstance instance, ErrorTracker errorTracker)
    {
        return new PrimaryInterfaceCheckboxTypeComponent(instance, errorTracker);
    }
     
}
