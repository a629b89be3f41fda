package net.talvomex.cml.cam;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

/**
 * Simple type rendered by a CheckEventProcessorTypeComponent.
 */
public class CheckEventProcessorSimpleType extends SimpleType {
    
    
    /**
     * this is to create the specified type
     * @param name
     */
    public CheckEventProcessorSimpleType( String name ) {
        super( name );
        
    }
    
    /**
     * for constructing 
     */
    public CheckEventProcessorSimpleType(Element simpleTypeDef,SchemaHeader header) throws InvalidSchemaException {
        super(simpleTypeDef, header);
    }
    
    /**
     * this class will do nothing. so it will always validate.
     * @param value always valid
     */
    public void validate(Object value) throws ValidationException {
       
    }
    
    /**
     * @param instance
     * @return a CheckEventProcessorTypeComponent for the instance
     */
    public TypeComponent createTypeComponent( TypeInstance instance, ErrorTracker errorTracker ) {
        
        // Every instance gets the editable component. CheckNameSimpleType, by contrast, falls back
        // to a label for named, noDelete or multi-edit rows.
        return new CheckEventProcessorTypeComponent( instance, errorTracker );
    }
    
}
