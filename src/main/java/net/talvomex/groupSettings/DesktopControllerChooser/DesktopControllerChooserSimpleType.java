/*
 * Schema simple type for the controller chooser: it creates the chooser's type instance and
 * editing component, and checks entered values.
 */
package net.talvomex.groupSettings.DesktopControllerChooser;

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

/**
 * Simple type subclass for the DC Chooser.
 */
public class DesktopControllerChooserSimpleType extends SimpleType {
	
	private String schemaVersion;
    
    public DesktopControllerChooserSimpleType(Element xsdRepresentation, SchemaHeader schemaHeader) throws InvalidSchemaException {
        super(xsdRepresentation, schemaHeader);
        // Keeps the schema header version so that created instances, and the ControllerInfo XML
        // they produce, carry it.
        this.schemaVersion = schemaHeader.getVersion();
    }
    

    public TypeComponent createTypeComponent(TypeInstance child, ErrorTracker errorTracker) {
        // We need to create a text field component to edit host name.
        return new DesktopControllerChooserTypeComponent( child, errorTracker );
    }

    /**
     * Rejects any value whose text begins with a space, such as ' dc1'. The value must be
     * non-null, since toString is called on it.
     */
    public void validate(Object value) throws ValidationException {
        if (value.toString().startsWith(" ")) {
            throw new ValidationException("Cannot start with a space.");
        }
    }

	public TypeInstance createTypeInstance( PolicyElement fakeParentElement,
											ComplexTypeAttribute complexTypeAttribute, 
											String uri, 
											String version) throws InvalidSchemaException {
		// Passes the version stored from the schema header, not the version argument, and passes
		// uri as the instance name.
		return new DesktopControllerChooserTypeInstance( fakeParentElement, complexTypeAttribute, uri, this.schemaVersion );
	}
}
