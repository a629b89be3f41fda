package net.talvomex.cml.ESPlugin;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.plugins.ListAttributeChooserSimpleType;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;

import org.jdom.Element;

/**
 * <p>
 * This class is invoked when the "ScanRoleBaseImpl--> Perspective" node is
 * encountered in a CML file. It creates a RoutingPerspectiveChooserTypeInstance,
 * which controls which values go into the dropdown.
 * </p>
 */

public class RoutingPerspectiveChooserSimpleType extends ListAttributeChooserSimpleType {	
	
	public RoutingPerspectiveChooserSimpleType(Element simpleTypeDef,
			SchemaHeader header) {
		super(simpleTypeDef, header);
	}

	/**
	 * We are overriding the method in the parent class so that we can switch
	 * to our RoutingPerspectiveChooserTypeInstance.
	 * 
	 * @see net.talvomex.cpe.plugins.ListAttributeChooserSimpleType#createTypeInstance(net.talvomex.cpe.model.PolicyElement, net.talvomex.cpe.schema.ComplexTypeAttribute,
	 *      java.lang.String, java.lang.String)
	 */
	public TypeInstance createTypeInstance(PolicyElement aParent,
			ComplexTypeAttribute specifyingChild, String containingTypeName,
			String menuPrefix) throws InvalidSchemaException {
		// The returned instance drops the "Global" perspective from the dropdown. menuPrefix is
		// not passed on.
		return new RoutingPerspectiveChooserTypeInstance(aParent,
				specifyingChild, containingTypeName);
	}

}
