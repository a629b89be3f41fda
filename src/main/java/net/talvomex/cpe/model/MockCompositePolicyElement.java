package net.talvomex.cpe.model;

import net.talvomex.cpe.schema.ComplexTypeElement;
import net.talvomex.cpe.schema.InvalidSchemaException;

/**
 * Composite policy element that records in a public flag that dispose has run.
 */
public class MockCompositePolicyElement extends CompositePolicyElement {
    public boolean disposed = false;
    public MockCompositePolicyElement (PolicyElement parent, ComplexTypeElement complexType) throws InvalidSchemaException {
        super (parent, complexType);
    }
    
    public void dispose(){
        super.dispose ();
        // The flag is set only after super.dispose returns, so a throwing dispose leaves it false.
        disposed=true;
    }
}
