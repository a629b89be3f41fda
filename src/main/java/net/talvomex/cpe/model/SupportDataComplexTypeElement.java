/*
 * Complex type element used by a CompositePolicyElement test. It always reports that it uses
 * support data and keeps the test instance it was created for; otherwise it behaves as
 * ComplexTypeElement.
 */
package net.talvomex.cpe.model;

import net.talvomex.cpe.schema.ComplexTypeElement;
import net.talvomex.cpe.schema.FactoryFactory;
import net.talvomex.cpe.schema.SchemaHeader;

import org.jdom.Element;

final class SupportDataComplexTypeElement
		extends ComplexTypeElement
{
	private final CompositePolicyElementTest outer;

	SupportDataComplexTypeElement(CompositePolicyElementTest testInstance, Element element, SchemaHeader header,
			FactoryFactory factoryFactory, String parentElementName)
	{
		super(element, header, factoryFactory, parentElementName);
		outer = testInstance;
	}

	public boolean usingSupportData()
	{
		return true;
	}
}
