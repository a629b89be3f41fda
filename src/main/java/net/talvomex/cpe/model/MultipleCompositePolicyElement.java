/*
 * Edits several selected list rows at once through a single composite element. The constructor
 * stores the selection and model rows, then copies initial values from each selected element in
 * list order. updateSelectedElements later merges this element's values back into every selected
 * element and notifies the list and table model. setSelected replaces the selection without
 * copying values again.
 */
package net.talvomex.cpe.model;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.talvomex.cpe.schema.ComplexTypeElement;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.view.ListPolicyElementTableModel;
import net.talvomex.cpe.view.StateTracker;

import org.jdom.JDOMException;

public class MultipleCompositePolicyElement extends CompositePolicyElement {

    private List selectedElements;
    private int[] modelRows;

    private boolean valuesSet;

    public MultipleCompositePolicyElement (PolicyElement parent,
            ComplexTypeElement complexType, String name, String labelKey,
            List selectedElements, int[] modelRows)
            throws InvalidSchemaException, JDOMException, IOException {
        super(parent, complexType, name, labelKey);

        this.modelRows = modelRows;
        this.selectedElements = selectedElements;

        // Must come after the fields are assigned, because it iterates selectedElements.
        setInitialValues();

    }

    private void setInitialValues() throws IOException, JDOMException {
        Iterator elements = selectedElements.iterator();
        while (elements.hasNext()) {
            PolicyElement element = (PolicyElement) elements.next();
            copyInitialValuesFromPolicyElement (element);
            // Stays false for an empty selection, since the loop body never runs.
            valuesSet=true;
        }
    }

    public void updateSelectedElements(ListPolicyElementTableModel model)
            throws JDOMException, IOException {
        Iterator elements = selectedElements.iterator();
        while (elements.hasNext()) {
            CompositePolicyElement element = (CompositePolicyElement) elements.next();
            // Captured before the merge, which may change the key, so itemChanged can report the
            // key the element had before.
            Object oldKey = element.getKey();
            element.mergeValuesFromPolicyElement (this);
            model.getLpe().fireItemChanged (element, oldKey);
            // Runs after the change event, so the row renders from the merged values next time.
            element.clearRenderingValues();
            model.updateMutex(element);
        }

    }

    public List getSelectedElements() {
        return selectedElements;
    }

    public int[] getModelRows() {
        return modelRows;
    }

    public void setSelected(List selectedElements, int[] modelRows) {
        // Values already copied and valuesSet are left as they are.
        this.selectedElements = selectedElements;
        this.modelRows = modelRows;
    }

    /**
     * @see net.talvomex.cpe.model.StateTrackable#getStateTracker()
     */
    public StateTracker getStateTracker() {
        // Uses constructStateTracker for this element.
        return constructStateTracker();
    }

    public List getStateParents() {
        // Reports no state parents.
        return Collections.EMPTY_LIST;
    }

    /** Whether initial values have been copied from at least one selected
     * element.
     */
    public boolean haveValuesBeenSet () {
        return valuesSet;
    }

}
