/*
 * Schema simple type for plain strings shown read-only: each attribute gets a
 * ReadOnlyStringTypeInstance displayed through a LabelTypeComponent, and validate never rejects a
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

public class ReadOnlyStringSimpleType extends SimpleType
{
    public ReadOnlyStringSimpleType(Element simpleTypeDef, SchemaHeader header) {
	    super(simpleTypeDef, header);
    }

    public TypeInstance createTypeInstance(PolicyElement aParent,  ComplexTypeAttribute cta,
					   String complexTypeName, String instancePrefix)
	throws InvalidSchemaException
    {
    	// instancePrefix is dropped; the instance is built from the parent, attribute and
    	// containing type name only.
    	return new ReadOnlyStringTypeInstance(aParent, cta, complexTypeName);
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
        // Returning without throwing lets every value, null included, pass.
        return;
    }
}
