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
 * Simple type edited as a text field with a file chooser button. validate accepts any value.
 */
public class SslRuleFilenameSimpleType extends SimpleType
{
    /**
     * Create the simple type based on the passed simple type definition
     * 
     * @param simpleTypeDef Simple Type Definition
     * @param header Schema header 
     */
    public SslRuleFilenameSimpleType(Element simpleTypeDef,
            SchemaHeader header) throws InvalidSchemaException
    {
        super(simpleTypeDef, header);
    }
    
    public TypeComponent createTypeComponent(TypeInstance instance,
            ErrorTracker errorTracker)
    {
        return new SslRuleFilenameTypeComponent(instance, errorTracker);
    }
    
    public void validate(Object value) throws ValidationException
    {
     
    }    

}
