/*
 * A schema simple type whose editor component is TrAddressExprsEditorTypeComponent, a list of
 * address expressions. None of the three constructors (no-argument, name, schema element) adds
 * state of its own. validate accepts any value.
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

public class TrAddressExprsEditorSimpleType extends SimpleType
{
    public TrAddressExprsEditorSimpleType()
    {
    }

    public TrAddressExprsEditorSimpleType(String aName)
    {
        super(aName);
    }

    public TrAddressExprsEditorSimpleType(Element simpleTypeDef,
                                          SchemaHeader header) throws InvalidSchemaException
    {
        super(simpleTypeDef, header);
    }

    /**
     * A new component is built on each call, bound to the given instance and error tracker.
     */
    public TypeComponent createTypeComponent(TypeInstance anInstance, ErrorTracker aParentErrorTracker)
    {
        return new TrAddressExprsEditorTypeComponent(anInstance, aParentErrorTracker);
    }

    /**
     * Empty, so every proposed value passes.
     */
    public void validate(Object proposedValue) throws ValidationException
    {
    }
}
