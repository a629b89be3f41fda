package net.talvomex.cml.cam;

import java.util.List;

import net.talvomex.cpe.PluginContext;
import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.api.dom.PolicyDomListenerAdapter;
import net.talvomex.cpe.api.dom.PolicyDomVetoException;
import net.talvomex.cpe.type.ValidationException;

/**
 * Listener that clears the noDelete flag on add and paste operations and
 * sets noDelete/isUserOverride on edit depending on whether the check is customized.
 */
public class CheckEventProcessorListener extends PolicyDomListenerAdapter {

    private static final String CHECK_ID = "checkId"; 
    private static final String NODELETE = "noDelete";
    private static final String USER_OVERRIDE = "isUserOverride";
    
    /**
     * @param theContext
     */
    CheckEventProcessorListener(PluginContext theContext) {
        // The context is not stored, so this listener depends on nothing but the elements passed
        // to it.
        super();
    }
    
    /**
     * overrides the noDelete flag to false 
     * @param proposedAddition - the element added to the list
     * @throws PolicyDomVetoException - never
     */
    private void AddFromAddOperation(PolicyDomElement proposedAddition) throws PolicyDomVetoException {
        
        // Rows handled here must carry a noDelete attribute, otherwise setValue is called on null.
        PolicyDomAttribute preventDelete = proposedAddition.getAttribute(NODELETE);

        try {
            preventDelete.setValue("false");
        }
        catch(ValidationException ve) {
            //do nothing it is a boolean value
        }   
        
    }
    
    /**
     * overrides the noDelete flag to false 
     * @param proposedAddition - the element pasted into the list
     */
    private void AddFromPasteOperation(PolicyDomElement proposedAddition) {
        
        PolicyDomAttribute preventDelete = proposedAddition.getAttribute(NODELETE);

        try {
            preventDelete.setValue("false");
        }
        catch(ValidationException ve) {
            //do nothing it is a boolean value
        }   

    }

    /**
     * Treats an element that already has a checkId as pasted, otherwise as added.
     * In both cases the noDelete flag is set to false.
     */
    public void aboutToAdd(PolicyDomElement proposedAddition) throws PolicyDomVetoException {
    	PolicyDomAttribute checkIdAttribute = proposedAddition.getAttribute( CHECK_ID );
    	
        // A non-empty checkId means the element was copied from an existing row, while a missing
        // or empty one means a new row. Both paths clear noDelete, so the split matters only if
        // they diverge.
        if(null != checkIdAttribute && checkIdAttribute.getValue().length() != 0) {
    		AddFromPasteOperation(proposedAddition);
    	}
    	else {
    		AddFromAddOperation(proposedAddition);
    	}
    }
    
    /**
     * A customized element gets isUserOverride set to true and noDelete set to false;
     * otherwise isUserOverride is set to false and noDelete to true.
     * @param proposedEdit - the element that is being edited.
     * @param selectedElements - not used here.
     * @param positions - not used here.
     * @throws PolicyDomVetoException  - not thrown by this method.
     */
    public void aboutToEdit(PolicyDomElement proposedEdit, List selectedElements, int[] positions)
    throws PolicyDomVetoException {
		PolicyDomAttribute preventDelete = proposedEdit.getAttribute(NODELETE);
        PolicyDomAttribute userOverRide = proposedEdit.getAttribute(USER_OVERRIDE);
        try {
            // A stock check becomes protected from deletion and is not flagged as overridden. A
            // customized check becomes deletable and is flagged as a user override.
            if (CheckEvent.elementIsCustomized(proposedEdit)) {
                userOverRide.setValue("true");
                preventDelete.setValue("false");
            }
            else {
                userOverRide.setValue("false");
                preventDelete.setValue("true");
            }
        }           
        catch(ValidationException vde) {
            // If a setValue fails, isUserOverride may already have changed while noDelete has not.
            // Only a message is printed and the edit is not vetoed.
            System.out.println("Exception caught in aboutToEdit while trying to override preventDelete and userOverride");
        }
    }
}
