/*
 * Declares a non-negative integer check-parameter type that creates CheckParamUintTypeInstance
 * objects, leaves its own validate empty, and builds its numeric editor from the per-instance
 * range each of those objects derives from the sibling min and max attributes.
 */
package net.talvomex.cml.cam;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.NonNegativeIntSimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.NumericTypeComponentFactory;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

public class CheckParamUintSimpleType extends NonNegativeIntSimpleType 
{

	 public CheckParamUintSimpleType(Element simpleTypeDef, SchemaHeader header) throws InvalidSchemaException
	 {
	 	super(simpleTypeDef, header);
	 }	
	 
	 	public TypeInstance createTypeInstance(PolicyElement aParent, ComplexTypeAttribute cta, String complexTypeName, String instancePrefix) throws InvalidSchemaException
		{
			// createTypeComponent casts the instance to CheckParamUintTypeInstance, so both places
			// must keep the same instance type.
			return new CheckParamUintTypeInstance(aParent, cta, complexTypeName);
		}
	
	// intentionally does nothing
	public void validate(Object value) throws ValidationException
	{
	}
	
	public TypeComponent createTypeComponent(TypeInstance instance, ErrorTracker errorTracker) 
	{
		// The bounds come from getRange: 0 to Long.MAX_VALUE before the first setValue, afterwards
		// min..max read from the parent element, where a max of "0" widens it back to
		// 0..Long.MAX_VALUE, e.g. min "5", max "0".
		return NumericTypeComponentFactory.createTypeComponent(instance, ((CheckParamUintTypeInstance) instance).getRange(), errorTracker, guiOverrideComponent);
	}

	

}
