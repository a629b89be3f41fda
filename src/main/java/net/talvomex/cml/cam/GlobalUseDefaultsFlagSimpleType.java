/*
 * Boolean schema type whose only addition is to create GlobalUseDefaultsFlagTypeInstance objects.
 * Each of those instances copies its value into a static flag whenever the item changes, and
 * shouldUseDefaults reads that flag.
 */
package net.talvomex.cml.cam;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.BooleanSimpleType;

import org.jdom.Element;

/**
 * Used for creating GlobalUseDefaultsFlagTypeInstance.
 */
public class GlobalUseDefaultsFlagSimpleType extends BooleanSimpleType
{

	public GlobalUseDefaultsFlagSimpleType(Element simpleTypeDef, SchemaHeader header) 
	{
		super(simpleTypeDef, header);
	}

	public TypeInstance createTypeInstance(PolicyElement aParent, ComplexTypeAttribute cta, 
	        String complexTypeName, String instancePrefix) throws InvalidSchemaException
	{
		return new GlobalUseDefaultsFlagTypeInstance(aParent, cta, complexTypeName, instancePrefix);
	}

}
