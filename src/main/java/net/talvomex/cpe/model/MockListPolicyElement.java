package net.talvomex.cpe.model;

import net.talvomex.cpe.schema.ComplexTypeElement;
import net.talvomex.cpe.schema.InvalidSchemaException;

/**
 * List policy element that flags its own disposal and creates mock composites as its new items.
 */
public class MockListPolicyElement extends ListPolicyElement {
    public boolean disposed = false;

    public MockListPolicyElement (PolicyElement parent,
            ComplexTypeElement complexType, 
            String pathFromRoot) throws InvalidSchemaException {
        super (parent, complexType, pathFromRoot);
    }

    public void dispose() {
        super.dispose ();
        disposed = true;
    }

    public CompositePolicyElement createNewElement () {
        // Each new item shares this list's complexTypeElement, and its disposed flag shows whether
        // that item was disposed.
        return new MockCompositePolicyElement (this, complexTypeElement);
    }

}
