/*
 * Edit strategy that touches no widgets. doEdit hands the controller's model, cast to
 * CompositePolicyElement, to ListPolicyElementControllerTest._access$200 with "someValue" and the
 * value fixed at construction, then returns false. Veto dialogs get 0.
 */
package net.talvomex.cpe.view;

import net.talvomex.cpe.api.dom.PolicyDomVetoException;
import net.talvomex.cpe.model.CompositePolicyElement;

    final class ListPolicyElementControllerTest$12 implements MockListPolicyElementController.EditDialogChangeStrategy {
        private final String someValueValue;

        private final ListPolicyElementControllerTest test;

        ListPolicyElementControllerTest$12(ListPolicyElementControllerTest test, String someValue) {
            super();
            this.test = test;
            someValueValue = someValue;
        }

        public int showVetoDialog(String message, PolicyDomVetoException exception) {
            return 0;
        }

        public boolean doEdit(PolicyElementController controller) {
            // The model must be a CompositePolicyElement, or this throws ClassCastException.
            ListPolicyElementControllerTest._access$200(test, (CompositePolicyElement) controller
                    .getModel(), "someValue", someValueValue);
            return false;
        }
    }
