/*
 * Chooser type whose instances are NICChooserTypeInstance, so interfaces are filtered by
 * internal-interface use.
 */
package net.talvomex.cpe.plugins;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.SchemaHeader;

import org.jdom.Element;

public final class NICChooserSimpleType extends ListAttributeChooserSimpleType {

	public NICChooserSimpleType(Element simpleTypeDef, SchemaHeader header) {

		super(simpleTypeDef, header);
	}

	protected ListAttributeChooserTypeInstance constructTypeInstance(
			PolicyElement aParent, ComplexTypeAttribute cta,
			String complexTypeName) {

		return new NICChooserTypeInstance(aParent, cta, complexTypeName);
	}

}
