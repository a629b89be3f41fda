package net.talvomex.cpe.model;

import java.io.IOException;

import net.talvomex.cpe.schema.ComplexTypeElement;
import net.talvomex.cpe.schema.FactoryFactory;
import net.talvomex.cpe.schema.SchemaHeader;

import org.jdom.Element;

/**
 * Complex type that claims to use list support data but fails whenever that data is loaded.
 */
final class ListPolicyElementTest$2 extends ComplexTypeElement {
    private final ListPolicyElementTest outer;
    ListPolicyElementTest$2(ListPolicyElementTest outer, Element element, SchemaHeader header, FactoryFactory factory, String name) {
        super(element, header, factory, name);
        this.outer = outer;
    }
    public Element loadListSupportData(
            net.talvomex.cpe.model.ListPolicyElement aLpe)
            throws java.io.IOException {
        
        // Always fails, so any caller that loads support data reaches its IOException handling.
        throw new IOException ();
    }
    
    public boolean usingSupportData() {
        // Returning true makes callers attempt the load that fails above.
        return true;
    }
    
}
