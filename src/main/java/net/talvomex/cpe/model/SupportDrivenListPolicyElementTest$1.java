/*
 * Test subclass of SupportDrivenListPolicyElement that passes its arguments to the superclass and
 * changes only when the index list counts as needing initialization.
 */
package net.talvomex.cpe.model;

import net.talvomex.cpe.schema.ComplexTypeElement;

final class SupportDrivenListPolicyElementTest$1 extends SupportDrivenListPolicyElement {
	final SupportDrivenListPolicyElementTest test;

	SupportDrivenListPolicyElementTest$1(SupportDrivenListPolicyElementTest test, PolicyElement parent,
		ComplexTypeElement complexTypeElement, String elementName, ListPolicyElement supportProxyList) {
		super(parent, complexTypeElement, elementName, supportProxyList);
		this.test = test;
	}

	protected boolean shouldInitializeIndexList() {
		// True only when a support proxy list was given and indexList is still the very
		// PREINIT_LIST object; the == compares identity, not list contents.
		return supportProxyList != null && indexList == PREINIT_LIST;
	}
}
