package net.talvomex.cml.cam;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.BooleanSimpleType;

import org.jdom.Element;

/**
 * This simple type is used to generate the component which
 * will be rendered in the table.
 */
public class CheckParamBoolSimpleType extends BooleanSimpleType {

	/**
	 * for constructing 
	 */
	public CheckParamBoolSimpleType(Element simpleTypeDef, SchemaHeader header) {
		super(simpleTypeDef, header);
	}

	/**
	 * @return a CheckParamBoolTypeInstance
	 */
	public TypeInstance createTypeInstance( PolicyElement aParent , ComplexTypeAttribute cta , String complexTypeName , String instancePrefix ) throws InvalidSchemaException
	{
		// The instancePrefix is ignored. Each instance reads its label from the parent's "label"
		// attribute.
		return new CheckParamBoolTypeInstance( aParent , cta , complexTypeName );
	}

}
