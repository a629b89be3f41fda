/*
 * Edit strategy that simulates typing "bad" for "someValue" in the edit panel and then returns
 * false rather than true. Every veto dialog is answered with 0.
 */
package net.talvomex.cpe.view;

import javax.swing.JPanel;

import net.talvomex.cpe.api.dom.PolicyDomVetoException;
import net.talvomex.cpe.testdata.TestSwingUtils;

    final class ListPolicyElementControllerTest$3 implements MockListPolicyElementController.EditDialogChangeStrategy {
        private final ListPolicyElementControllerTest test;

        ListPolicyElementControllerTest$3(ListPolicyElementControllerTest test) {
            super();
            this.test = test;
        }

        public int showVetoDialog(String message, PolicyDomVetoException exception) {
            return 0;
        }

        public boolean doEdit(PolicyElementController controller) {
            // The controller's component must be a JPanel, or the cast fails before the input is
            // simulated.
            JPanel editPanel = (JPanel) controller.getComponent();
            TestSwingUtils.simulateTextFieldUserInput(editPanel, "someValue", "bad");
            return false;
        }
    }
