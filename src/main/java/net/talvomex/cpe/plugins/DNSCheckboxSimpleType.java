package net.talvomex.cpe.plugins;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

/**
 Special Simple Type for displaying a checkbox for DNS properties.
 
 This includes:
 <p>
 <ul>
  <li>A swing controller.
 </ul>
 */

public class DNSCheckboxSimpleType extends SimpleType {

	/**
	 * Builds the type from a name only, without a schema definition.
	 */
	public DNSCheckboxSimpleType(String name) {
		super(name);
	}
	
	public DNSCheckboxSimpleType(Element simpleTypeDef, SchemaHeader header)
			throws InvalidSchemaException {
		super( simpleTypeDef, header );
	}
	
	/**
	 * Any value is accepted here; only the created DNSCheckboxTypeComponent decides what gets
	 * stored.
	 */
	public void validate( Object value ) throws ValidationException
	{
	}
	
	/**
	 Create a type component from the simple type.

	 @	returnValue;	The TypeComponent created from the simple type.
	 @	parameter;		Model element that is linked to the component.
	 @	parameter;		Error tracker that should record errors for this component.
	 */
	public TypeComponent createTypeComponent
	( TypeInstance instance , ErrorTracker errorTracker )
	{
		// Unlike the 3 and 4 variants, this type passes no categories or policy lookup; the
		// component gets only the instance and error tracker.
		return new DNSCheckboxTypeComponent( instance , errorTracker );
	}
}
