package net.talvomex.cml.cam;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.RegExSimpleType;

import org.jdom.Element;

/**
 * A simple string type that has an extra attribute saved (when the 
 * value is set) to keep track of which check label to use for this
 * check parameter.
 *
 */
public class CheckParamStringSimpleType extends RegExSimpleType 
{
	public CheckParamStringSimpleType(Element simpleTypeDef, SchemaHeader header)
	{
		super(simpleTypeDef, header);
	}
	
	/**
	 * instancePrefix is ignored; every instance is a CheckParamStringTypeInstance, so callers can
	 * read back the sibling label of the check parameter.
	 */
	public TypeInstance createTypeInstance(PolicyElement aParent, ComplexTypeAttribute cta, String complexTypeName, String instancePrefix) throws InvalidSchemaException 
	{
		return new CheckParamStringTypeInstance(aParent, cta, complexTypeName);
	}
}
