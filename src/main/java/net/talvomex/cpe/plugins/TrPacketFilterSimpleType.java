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
 * Schema type whose values are edited through the packet-filter rule table.
 */
public class TrPacketFilterSimpleType extends SimpleType {
	
	public TrPacketFilterSimpleType(String packageName) {
		super(packageName);
	}

	/**
	 * Built from the schema definition.
	 */
	public TrPacketFilterSimpleType(Element simpleTypeDef, SchemaHeader header) 
	throws InvalidSchemaException {
		super(simpleTypeDef, header);
	}

	/**
	 * Validate the value. Every value is accepted.
	 *
	 * @param value the object to validate
	 * @throws ValidationException when validation fails
	 */
	public void validate(Object value) throws ValidationException {
	}

	/**
	 * Create a component that edits the type
	 *
	 * @param instance the type instance for this type.
	 * @param errorTracker the tracker that tracks errors for this component.
	 * @return the component.
	 */
	public TypeComponent createTypeComponent(TypeInstance instance,
	ErrorTracker errorTracker) {
		// The whole rule value is edited in a TrPacketFilterTypeComponent.
		return new TrPacketFilterTypeComponent(instance, errorTracker);
	}
}
