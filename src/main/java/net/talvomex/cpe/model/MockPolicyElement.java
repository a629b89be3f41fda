package net.talvomex.cpe.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.view.PolicyElementControllerViewSetupStrategy;
import net.talvomex.cpe.view.StateObject;
import net.talvomex.cpe.view.Visitor;

import org.jdom.Element;

public class MockPolicyElement extends PolicyElement {

    /**
     * Tests fill this list. Every setEnabled call posts each state in it again.
     */
    public List states = new ArrayList();

    public MockPolicyElement () {
        // Only this constructor and the parent-only one register with the view setup strategy. The
        // named constructors do not.
        this (null, "aMockPolicyElement");

        PolicyElementControllerViewSetupStrategy.addMockPolicyElementForTest ();
    }

    /** Creates a mock policy element under the specified parent.*/
    public MockPolicyElement (PolicyElement parent)
    {
        this (parent, "aMockPolicyElement");

        PolicyElementControllerViewSetupStrategy.addMockPolicyElementForTest ();
    }

    public MockPolicyElement(PolicyElement parent, String name) {
        super (parent, name);
        unSuppress ();
    }

    /** Creates a mock policy element under the specified parent with the
     *  specified name and labelKey.*/
    public MockPolicyElement (PolicyElement parent, String name, String labelKey) {
        super (parent, name, labelKey);
        unSuppress ();
    }

    /** Creates a mock policy element under the specified parent with the
     *  specified name, label and detailKey.*/
    public MockPolicyElement (PolicyElement parent, String name, String label, String detailKey) {
        super(parent, name, label, detailKey);
        unSuppress ();
    }

    public void accept (Visitor v) {
        // do nothing
    }

    public void setInitialValuesFromParent (Element errElement) {
        // do nothing
    }

    public void setValuesFromParent (Element errElement) {
        // do nothing
    }

    public boolean shouldForceParentToBeLeaf () {
        return false;
    }

    protected SchemaHeader getSchemaHeader () {
        return null;
    }

    public String toString () {
        return getName ();
    }

    /**
     * After the normal enable change, every recorded state is posted to the tracker in list order.
     */
    public void setEnabled (boolean enableNow) {
        super.setEnabled (enableNow);
        for (Iterator itr = states.iterator (); itr.hasNext (); ) {
            StateObject uiState = (StateObject) itr.next ();
            getStateTracker ().postState (uiState);
        }
    }

}
