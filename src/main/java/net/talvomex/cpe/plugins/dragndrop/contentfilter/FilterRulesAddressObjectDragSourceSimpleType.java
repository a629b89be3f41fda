/*
 * Schema simple type whose editor is a drag source of network objects for content-filter rules.
 * Construction builds a NetworkObjectDragSourceDefinition from the same schema element, and init
 * hands it the type's context. Each new instance refreshes the definition's display names, and the
 * editor component is created by reflection with that definition and a FilterRulesImportHandler
 * for drops.
 */
package net.talvomex.cpe.plugins.dragndrop.contentfilter;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.plugins.dragndrop.NetworkObjectDragSourceDefinition;
import net.talvomex.cpe.plugins.dragndrop.ReflectedTransferableTypeComponent;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

public class FilterRulesAddressObjectDragSourceSimpleType extends SimpleType {

    NetworkObjectDragSourceDefinition definition;

    public FilterRulesAddressObjectDragSourceSimpleType(Element simpleTypeDef, SchemaHeader header) throws InvalidSchemaException {
        super(simpleTypeDef, header);
        definition = new NetworkObjectDragSourceDefinition(simpleTypeDef, header);
    }

    public void init() throws InvalidSchemaException {
        // The definition is created in the constructor, before the context is set here, so it gets
        // the context only once init runs.
        definition.setContext(getContext());
    }

    /**
     * The body is empty, so every value passes without a ValidationException.
     */
    public void validate(Object value) throws ValidationException {
    }

    @Override
    public TypeInstance createTypeInstance(PolicyElement aParent, ComplexTypeAttribute cta, String complexTypeName, String instancePrefix) throws InvalidSchemaException {
        TypeInstance instance = super.createTypeInstance(aParent, cta, complexTypeName, instancePrefix);
        // Display names are recomputed with the name mapping prefix of the instance just created.
        definition.updateDisplayNames(instance.getNameMappingPrefix());
        return instance;
    }

    public TypeComponent createTypeComponent(TypeInstance instance, ErrorTracker errorTracker) {
        // The component class is loaded by name and receives a fresh import handler bound to the
        // instance's context.
        return ReflectedTransferableTypeComponent.getTypeComponent("net.talvomex.cpe.plugins.dragndrop.NetworkObjectDragSourceTypeComponent", instance, errorTracker, definition, new FilterRulesImportHandler(instance.getContext()));
    }
}
