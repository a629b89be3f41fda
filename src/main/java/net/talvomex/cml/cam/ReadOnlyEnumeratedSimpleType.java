/*
 * Schema simple type for enumerated values shown read-only: it builds a
 * ReadOnlyEnumeratedTypeInstance for each attribute, pairs it with a LabelTypeComponent for
 * display, and accepts every value without checks.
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

public class ReadOnlyEnumeratedSimpleType extends SimpleType
{
    public ReadOnlyEnumeratedSimpleType(Element simpleTypeDef, SchemaHeader header)
    {
		super(simpleTypeDef, header);
    }

    /**
     * The instancePrefix argument is not passed on; only the parent, attribute and containing type
     * name reach the instance.
     */
    public TypeInstance createTypeInstance(PolicyElement aParent,  ComplexTypeAttribute cta, 
					   String complexTypeName, String instancePrefix)
	throws InvalidSchemaException
    {
	return new ReadOnlyEnumeratedTypeInstance(aParent, cta, complexTypeName);
    }
    
    public TypeComponent createTypeComponent(TypeInstance instance, ErrorTracker errorTracker)
    {
	  return new LabelTypeComponent(instance);
    }


    /**
     * This type requires no validation.
     */
    public void validate(Object value)
        throws ValidationException
    {
        // Returning without throwing means any value, null included, passes validation.
        return;
    }
}
