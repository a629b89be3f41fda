/*
 * Makes the service port a schema type. createTypeInstance builds a ServicePortTypeInstance for
 * the parent element. createTypeComponent wraps that instance in a ServicePortTypeComponent and
 * hands it the error tracker. validate accepts everything, so this type never rejects a port
 * value.
 */
package net.talvomex.cml.cam;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

/**
 * Service port type edited in a text field that is locked when the instance reports noDelete.
 */
public class ServicePortSimpleType extends SimpleType
{
    public ServicePortSimpleType(Element simpleTypeDef, SchemaHeader header) {
        super(simpleTypeDef, header);
    }

    /**
     * instancePrefix is not used.
     */
    public TypeInstance createTypeInstance(PolicyElement aParent,  ComplexTypeAttribute cta, 
					   String complexTypeName, String instancePrefix)
	throws InvalidSchemaException
    {
    	return new ServicePortTypeInstance(aParent, cta, complexTypeName);
    }
    
    /**
     * Unlike the label-based read-only types, this component receives the error tracker.
     */
    public TypeComponent createTypeComponent(TypeInstance instance, ErrorTracker errorTracker)
    {
    	return new ServicePortTypeComponent(instance, errorTracker);
    }

    /**
     * This type requires no validation.
     */
    public void validate(Object value)
        throws ValidationException
    {
        // Returning without throwing accepts null, empty and non-numeric ports alike.
        return;
    }
}
