/*
 * Schema type for duration strings such as "12W". It delegates value checks to the static
 * validator of DurationTypeComponent and supplies that component as the editor.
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

public class DurationSimpleType extends SimpleType
{
    public DurationSimpleType( String name )
    {
        super( name );
    }

    public DurationSimpleType( Element simpleTypeDef, SchemaHeader header ) throws InvalidSchemaException {
        super( simpleTypeDef, header );
    }

    public void validate( final Object value ) throws ValidationException
    {
        // "12W" passes, while "12X", "W" or "" raise ValidationException.
        if( DurationTypeComponent.validate( ( String ) value ) == false ) {
            throw new ValidationException( "Invalid" );
        }
    }

    public TypeComponent createTypeComponent( TypeInstance instance, ErrorTracker errorTracker )
    {
        return new DurationTypeComponent( instance, errorTracker );
    }
}
