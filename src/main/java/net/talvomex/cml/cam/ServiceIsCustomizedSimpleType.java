/*
 * Makes the customized-service flag a boolean schema type. Each instance is a
 * ServiceIsCustomizedTypeInstance, and it is shown through ServiceIsCustomizedTypeComponent, a
 * disabled checkbox the user cannot toggle. validate is not overridden here, so values are checked
 * however BooleanSimpleType checks them.
 */
package net.talvomex.cml.cam;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.BooleanSimpleType;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

/**
 * Boolean type whose value comes from whether the service element is customized, shown as a
 * checkbox.
 */
public class ServiceIsCustomizedSimpleType extends BooleanSimpleType
{
	public ServiceIsCustomizedSimpleType( Element simpleTypeDef, SchemaHeader header )
	{
		super(simpleTypeDef, header);
	}
	
    /**
     * instancePrefix is not used.
     */
    public TypeInstance createTypeInstance(PolicyElement aParent,  ComplexTypeAttribute cta, 
					   String complexTypeName, String instancePrefix)
	throws InvalidSchemaException
    {
    	return new ServiceIsCustomizedTypeInstance(aParent, cta, complexTypeName);
    }
    
    /**
     * The error tracker goes to the component, which hooks the checkbox's focus events to its
     * validation listener.
     */
    public TypeComponent createTypeComponent(TypeInstance instance, ErrorTracker errorTracker)
    {
    	return new ServiceIsCustomizedTypeComponent(instance, errorTracker);
    }
}
