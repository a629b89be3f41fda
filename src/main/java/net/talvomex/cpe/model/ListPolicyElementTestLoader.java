package net.talvomex.cpe.model;

import java.io.IOException;

import net.talvomex.cpe.schema.ComplexTypeElement;
import net.talvomex.cpe.schema.FactoryFactory;
import net.talvomex.cpe.schema.SchemaHeader;

import org.jdom.Element;

/**
 * Convenience class for testing support data.
 */
final class ListPolicyElementTestLoader extends ComplexTypeElement {
    final ListPolicyElementTest test;

    ListPolicyElementTestLoader(ListPolicyElementTest listPolicyElementTest, Element jdomElement, SchemaHeader header, FactoryFactory fracFactory, String elementId) {
        super(jdomElement, header, fracFactory, elementId);
        this.test = listPolicyElementTest;
    }

    /**
     * Throws an IOException with no message on every call, whatever lpe is, so no Element is ever
     * returned.
     */
    public Element loadListSupportData(ListPolicyElement lpe) throws IOException {
        throw new IOException();
    }

    public boolean usingSupportData() {
        return true;
    }
}
