/*
 * Edit strategy that finds the component named "choiceAttr" in the controller and simulates
 * entering "blah blah" into it, then returns true. This is the text
 * ListPolicyElementControllerTest$9 expects to find.
 */
package net.talvomex.cpe.view;

import javax.swing.JPanel;

import net.talvomex.cpe.api.dom.PolicyDomVetoException;
import net.talvomex.cpe.testdata.TestSwingUtils;

    final class ListPolicyElementControllerTest$8 implements MockListPolicyElementController.EditDialogChangeStrategy {
        private final ListPolicyElementControllerTest test;

        ListPolicyElementControllerTest$8(ListPolicyElementControllerTest test) {
            super();
            this.test = test;
        }

        public int showVetoDialog(String message, PolicyDomVetoException exception) {
            return 0;
        }

        public boolean doEdit(PolicyElementController controller) {
            // The lookup result must be a JPanel, or the cast throws ClassCastException.
            JPanel field = (JPanel) TestSwingUtils.getComponentByName(controller, "choiceAttr");
            TestSwingUtils.simulateTextFieldUserInput(field, "blah blah");
            return true;
        }
    }
