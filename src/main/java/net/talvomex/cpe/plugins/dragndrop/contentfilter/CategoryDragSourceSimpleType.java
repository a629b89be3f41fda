/*
 * Schema simple type for category drag sources: every value passes validation, and its editor is a
 * category drag-source component built by class name through ReflectedTransferableTypeComponent,
 * with no definition or usage finder passed.
 */
package net.talvomex.cpe.plugins.dragndrop.contentfilter;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.plugins.dragndrop.ReflectedTransferableTypeComponent;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

public class CategoryDragSourceSimpleType extends SimpleType {
	public CategoryDragSourceSimpleType(Element simpleTypeDef,
			SchemaHeader header) throws InvalidSchemaException {
		super(simpleTypeDef, header);
	}

	/**
	 * Each call builds a new component reflectively; if the named class cannot be found or
	 * constructed, a single-line string editor is returned instead of an error.
	 */
	public TypeComponent createTypeComponent(TypeInstance instance,
			ErrorTracker errorTracker) {
		// No definition is passed. The component ignores its last two constructor arguments and
		// builds its own FilterRulesImportHandler.
		return ReflectedTransferableTypeComponent.getTypeComponent("net.talvomex.cpe.plugins.dragndrop.contentfilter.CategoryDragSourceTypeComponent", instance,
				errorTracker, null, null);
	}
	
	/**
	 * Every value is accepted.
	 */
	public void validate(Object newValue) throws ValidationException {
	}
}
