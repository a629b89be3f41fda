/*
 * A support-driven list that builds its index list once a support list is set and the index list
 * is still the pre-initialization marker. It drops the base class's extra requirement that the
 * support list has a policy document.
 */
package net.talvomex.cpe.model;

import net.talvomex.cpe.schema.ComplexTypeElement;

final class StubSupportDrivenListPolicyElement extends SupportDrivenListPolicyElement {

    private final SupportDrivenListPolicyElementTest test;

    StubSupportDrivenListPolicyElement(SupportDrivenListPolicyElementTest test,
            PolicyElement parent, ComplexTypeElement complexTypeElement, String name,
            ListPolicyElement proxy) {
        super(parent, complexTypeElement, name, proxy);
        this.test = test;
    }

    protected boolean shouldInitializeIndexList() {
        return supportProxyList != null && indexList == PREINIT_LIST;
    }

}
