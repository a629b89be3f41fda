/*
 * Schema simple type for service names: it creates a ServiceNameTypeInstance per attribute and an
 * editable ServiceNameTypeComponent for it, while validate accepts everything and leaves the
 * no-delete rule to the instance.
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

public class ServiceNameSimpleType extends SimpleType
{
    public ServiceNameSimpleType(Element simpleTypeDef, SchemaHeader header) {
	    super(simpleTypeDef, header);
    }

    public TypeInstance createTypeInstance(PolicyElement aParent,  ComplexTypeAttribute cta, 
					   String complexTypeName, String instancePrefix)
	throws InvalidSchemaException
    {
    	// instancePrefix is not passed on; the instance only gets the parent, attribute and
    	// containing type name.
    	return new ServiceNameTypeInstance(aParent, cta, complexTypeName);
    }
    
    public TypeComponent createTypeComponent(TypeInstance instance, ErrorTracker errorTracker)
    {
    	return new ServiceNameTypeComponent(instance, errorTracker);
    }

    /**
     * This type requires no validation.
     */
    public void validate(Object value)
        throws ValidationException
    {
        // No check is made, so any value, null included, passes.
        return;
    }
}
