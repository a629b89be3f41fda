/*
 * Schema simple type for a draggable port object source. The constructor builds a
 * NetworkObjectDragSourceDefinition from the same schema element, and init hands that definition
 * the type's context. Each new instance refreshes the definition's display names from its name
 * mapping prefix. createTypeComponent then builds the component by class name, passing it that
 * shared definition and an AccessRulesImportHandler as its usage finder.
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

public class PortObjectDragSourceSimpleType extends SimpleType {
	NetworkObjectDragSourceDefinition definition;
	public PortObjectDragSourceSimpleType(Element simpleTypeDef, SchemaHeader header) throws InvalidSchemaException {
		super(simpleTypeDef, header);
		definition = new NetworkObjectDragSourceDefinition(simpleTypeDef, header);
	}

	public void init() throws InvalidSchemaException {
		definition.setContext(getContext());
	}

	@Override
	public TypeInstance createTypeInstance(PolicyElement aParent, 
			ComplexTypeAttribute cta,
			String complexTypeName, String instancePrefix) 
		throws InvalidSchemaException {
		TypeInstance instance = super.createTypeInstance(aParent, cta, complexTypeName, instancePrefix);
		definition.updateDisplayNames(instance.getNameMappingPrefix());
		return instance;
	}

	public TypeComponent createTypeComponent(TypeInstance instance,
			ErrorTracker errorTracker) {
		// If the named class can't be loaded or built, getTypeComponent returns a plain
		// single-line string component instead.
		return ReflectedTransferableTypeComponent.getTypeComponent("net.talvomex.cpe.plugins.dragndrop.PortObjectDragSourceTypeComponent",
				instance, errorTracker, definition, new AccessRulesImportHandler(instance.getContext()));
	}

	/**
	 * The empty body accepts every value; ValidationException is never thrown.
	 */
	public void validate(Object newValue) throws ValidationException {
	}
}
