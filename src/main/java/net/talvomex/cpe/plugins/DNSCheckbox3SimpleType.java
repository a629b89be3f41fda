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
 Special Simple Type for displaying a checkbox under the following condition:
 the checkbox cannot be selected when the external IPAddress choice
 is Static.
 
 This includes:
 <p>
 <ul>
  <li>A swing controller.
 </ul>
 */
public class DNSCheckbox3SimpleType extends SimpleType
{
	/**
	 * Builds the type from a name only, without a schema definition.
	 */
	public DNSCheckbox3SimpleType(String name)
	{
		super(name);
	}
	public DNSCheckbox3SimpleType(Element simpleTypeDef, SchemaHeader header) throws InvalidSchemaException
	{
		super( simpleTypeDef, header );
	}
	
	/**
	 * Any value is accepted here; the checkbox component only ever produces "true" or "false".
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
		// Each component looks up the IPAddress element the first time it needs it, so no policy
		// state is held by the type.
		return new DNSCheckbox3TypeComponent( instance , errorTracker );
	}
}
