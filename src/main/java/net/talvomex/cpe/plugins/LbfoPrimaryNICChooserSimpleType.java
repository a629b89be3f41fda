/*
 * Simple type plugin that differs from the inherited list chooser only in the type instance it
 * builds.
 */
package net.talvomex.cpe.plugins;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.SchemaHeader;

import org.jdom.Element;

/**
 * Simple Type plugin for the LBFO primary NIC chooser.
 * @see ListAttributeChooserSimpleType
 */
public final class LbfoPrimaryNICChooserSimpleType extends ListAttributeChooserSimpleType {

	public LbfoPrimaryNICChooserSimpleType(Element simpleTypeDef, SchemaHeader header) {		
		super(simpleTypeDef, header);
	}
	
	/**
	 * Returns an LbfoPrimaryNICChooserTypeInstance, so this type's choices are limited to enabled
	 * external interfaces in routing mode.
	 */
	protected ListAttributeChooserTypeInstance constructTypeInstance(PolicyElement aParent, ComplexTypeAttribute cta, String complexTypeName) {
		return new LbfoPrimaryNICChooserTypeInstance(aParent, cta, complexTypeName);	
	}
}
