/*
 * Edit strategy that enters "newValue" for "setting" in the controller's JPanel and returns true.
 * Each veto dialog gets 0, ignoring its message and exception.
 */
package net.talvomex.cpe.view;

import javax.swing.JPanel;

import net.talvomex.cpe.api.dom.PolicyDomVetoException;
import net.talvomex.cpe.testdata.TestSwingUtils;

    final class ListPolicyElementControllerTest$6 implements MockListPolicyElementController.EditDialogChangeStrategy {
        private final ListPolicyElementControllerTest test;

        ListPolicyElementControllerTest$6(ListPolicyElementControllerTest test) {
            super();
            this.test = test;
        }

        public int showVetoDialog(String message, PolicyDomVetoException exception) {
            return 0;
        }

        public boolean doEdit(PolicyElementController controller) {
            // This cast fails with ClassCastException if the controller's component is not a
            // JPanel.
            JPanel editPanel = (JPanel) controller.getComponent();
            TestSwingUtils.simulateTextFieldUserInput(editPanel, "setting", "newValue");
            return true;
        }
    }
