/*
 * Defines a schema simple type whose editor is a draggable network-object tree. The constructor
 * reads a NetworkObjectDragSourceDefinition from the same schema element, and init later gives it
 * the plugin context. Each new type instance refreshes the definition's display names with its
 * name-mapping prefix. validate accepts any value.
 */
package net.talvomex.cpe.plugins.dragndrop;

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

public class AddressObjectDragSourceSimpleType extends SimpleType {

	NetworkObjectDragSourceDefinition definition;

	public AddressObjectDragSourceSimpleType(Element simpleTypeDef, SchemaHeader header)
		throws InvalidSchemaException {
		super (simpleTypeDef, header);
		definition = new NetworkObjectDragSourceDefinition (simpleTypeDef, header);
	}

	public void init() throws InvalidSchemaException {
		definition.setContext(getContext());
	}

	public TypeInstance createTypeInstance (PolicyElement aParent, ComplexTypeAttribute cta, String complexTypeName, String instancePrefix) throws InvalidSchemaException {
		TypeInstance instance = super.createTypeInstance (aParent, cta, complexTypeName, instancePrefix);
		definition.updateDisplayNames(instance.getNameMappingPrefix());
		return instance;
	}


	public TypeComponent createTypeComponent(TypeInstance instance, ErrorTracker errorTracker) {
		// The component class is named by a string, so a rename of
		// NetworkObjectDragSourceTypeComponent must change this literal. A new
		// AccessRulesImportHandler serves as its usage finder.
		return ReflectedTransferableTypeComponent.getTypeComponent("net.talvomex.cpe.plugins.dragndrop.NetworkObjectDragSourceTypeComponent",
				instance, errorTracker, definition, new AccessRulesImportHandler(instance.getContext()));
	}

	public void validate(Object value) throws ValidationException {
	}
}
