/*
 * Edit-veto strategy for an element nested inside a list row. It records the inner element's name
 * relative to its row, and when editing starts it looks that name up in multiElement and asks the
 * list's table model for a row controller and an edit controller. createEditingController must run
 * before disposeController, because rowController is assigned only there.
 */
package net.talvomex.cpe.view;

import java.io.IOException;

import net.talvomex.cpe.model.MultipleCompositePolicyElement;
import net.talvomex.cpe.model.PolicyElement;

import org.jdom.JDOMException;

public class InnerElementEditVetoStrategy extends EditVetoDialogHandlerStrategy {
    private String relativeNameForInnerElement;
    private PolicyElementController rowController;

    public InnerElementEditVetoStrategy(ListPolicyElementController listController, String componentName,
        PolicyElement inner) {
        super(listController, componentName);

        // The relative name is kept instead of the element itself, so the lookup finds the
        // matching child in whatever row multiElement holds when editing begins.
        relativeNameForInnerElement = inner.getParentListRowElement().getRelativeNameForChild(inner);
    }

    protected PolicyElementController createEditingController() throws JDOMException, IOException {
        PolicyElement innerInstance = multiElement.getChildElement(relativeNameForInnerElement);
        ListEditControllerCache listEditControllerCache =
            listController.getTableModel().createController(innerInstance);
        rowController = listEditControllerCache.getRowController();
        return listEditControllerCache.getEditController();
    }

    protected MultipleCompositePolicyElement getMultipleCompositePolicyElement(Object source) {
        // The source argument is ignored; the inherited multiElement is always returned.
        return multiElement;
    }

    protected void disposeController() {
        // rowController is null until createEditingController has run.
        rowController.dispose();
    }
}
