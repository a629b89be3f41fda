package net.talvomex.cml.cam;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.LongSimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.NumericTypeComponentFactory;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

/**
 * This simple type is used to generate the component which
 * will be rendered in the table.
 */
public class CheckParamIntSimpleType extends LongSimpleType {

	/**
	 * for constructing 
	 * @throws InvalidSchemaException to indicate an invalid schema
	 */
	public CheckParamIntSimpleType(Element simpleTypeDef, SchemaHeader header) throws InvalidSchemaException {
		super(simpleTypeDef, header);
	}



	public TypeInstance createTypeInstance( PolicyElement aParent , ComplexTypeAttribute cta , String complexTypeName , String instancePrefix ) throws InvalidSchemaException
	{
		return new CheckParamIntTypeInstance( aParent , cta , complexTypeName );
	}

	/**
	 * Creates a numeric component limited to the instance's range.
	 */
	public TypeComponent createTypeComponent( TypeInstance instance, ErrorTracker errorTracker ) {
      	// Instances must come from createTypeInstance for this cast to work. Until setValue has
      	// read min/max, the range is the full long range.
      	return NumericTypeComponentFactory.createTypeComponent(instance, ((CheckParamIntTypeInstance)instance).getRange(), errorTracker, guiOverrideComponent);
    }
    
	/**
	 * accepts any value; the range is checked by CheckParamIntTypeInstance
	 */
	public void validate(Object value) throws ValidationException 
	{
	}
}
