/*
 * Schema simple type that places no restriction on values and hands editing to an
 * EditHelperTypeComponent.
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

public class EditHelperSimpleType extends SimpleType
{
    public EditHelperSimpleType( String name )
    {
        super( name );
    }

    public EditHelperSimpleType( Element simpleTypeDef, SchemaHeader header ) throws InvalidSchemaException  
    {
        super( simpleTypeDef, header );
    }

    /**
     * Empty, so no ValidationException is ever thrown at the type level.
     */
    public void validate( final Object value ) throws ValidationException
    {
    }

    public TypeComponent createTypeComponent( TypeInstance instance, ErrorTracker errorTracker )
    {
        return new EditHelperTypeComponent( instance, errorTracker );
    }
}
