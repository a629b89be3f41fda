/*
 * Schema simple type that creates LinkMonNICChooserTypeInstance objects, so link monitor choosers
 * get that class's mode-dependent filter.
 */
package net.talvomex.cpe.plugins;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;

import org.jdom.Element;

public class LinkMonNICChooserSimpleType extends ExternalLacAndLinkSimpleType {

	public LinkMonNICChooserSimpleType(Element simpleTypeDef, SchemaHeader header) {
		super(simpleTypeDef, header);
	}
	
	/**
	 * Adds each new instance to the inherited instances collection before returning it, the same
	 * pattern the other chooser types follow.
	 */
	public TypeInstance createTypeInstance(PolicyElement aParent, ComplexTypeAttribute cta, String complexTypeName, String instancePrefix) throws InvalidSchemaException {
		LinkMonNICChooserTypeInstance ti = new LinkMonNICChooserTypeInstance(aParent, cta, complexTypeName);
		instances.add(ti);
		return ti;
	}
}
