/*
 * Edit-dialog strategy for the mock list controller. When asked to edit, it simulates typing "bad"
 * for "someValue" in the controller's edit panel and returns true. Every veto dialog gets 0.
 */
package net.talvomex.cpe.view;

import javax.swing.JPanel;

import net.talvomex.cpe.api.dom.PolicyDomVetoException;
import net.talvomex.cpe.testdata.TestSwingUtils;

    final class ListPolicyElementControllerTest$1 implements MockListPolicyElementController.EditDialogChangeStrategy {
        private final ListPolicyElementControllerTest test;

        ListPolicyElementControllerTest$1(ListPolicyElementControllerTest test) {
            super();
            this.test = test;
        }

        public int showVetoDialog(String message, PolicyDomVetoException exception) {
            return 0;
        }

        public boolean doEdit(PolicyElementController controller) {
            // The controller's component must be a JPanel, or doEdit throws ClassCastException
            // before any input is simulated.
            JPanel editPanel = (JPanel) controller.getComponent();
            TestSwingUtils.simulateTextFieldUserInput(editPanel, "someValue", "bad");
            return true;
        }
    }
