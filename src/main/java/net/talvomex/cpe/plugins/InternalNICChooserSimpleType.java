/*
 * Simple type plugin whose only change to the inherited list chooser is which type instance it
 * builds.
 */
package net.talvomex.cpe.plugins;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.SchemaHeader;

import org.jdom.Element;

/**
 * Simple Type plugin for the internal NIC chooser.
 * @see ListAttributeChooserSimpleType
 */
public final class InternalNICChooserSimpleType extends ListAttributeChooserSimpleType {

	public InternalNICChooserSimpleType(Element simpleTypeDef, SchemaHeader header) {		
		super(simpleTypeDef, header);
	}
	
	/**
	 * Overrides the inherited construction hook to return an InternalNICChooserTypeInstance, so
	 * instances of this type reject eth1 and values already used by siblings.
	 */
	protected ListAttributeChooserTypeInstance constructTypeInstance(PolicyElement aParent, ComplexTypeAttribute cta, String complexTypeName) {
		return new InternalNICChooserTypeInstance(aParent, cta, complexTypeName);	
	}
}
