/*
 * Edit strategy parameterized by the value given at construction. doEdit simulates typing that
 * value for "someValue" in the controller's JPanel and returns true, so one class serves edits
 * with any input. Veto dialogs get 0.
 */
package net.talvomex.cpe.view;

import javax.swing.JPanel;

import net.talvomex.cpe.api.dom.PolicyDomVetoException;
import net.talvomex.cpe.testdata.TestSwingUtils;

    final class ListPolicyElementControllerTest$14 implements MockListPolicyElementController.EditDialogChangeStrategy {
        private final String value;

        private final ListPolicyElementControllerTest test;

        ListPolicyElementControllerTest$14(ListPolicyElementControllerTest test, String value) {
            super();
            this.test = test;
            this.value = value;
        }

        public int showVetoDialog(String message, PolicyDomVetoException exception) {
            return 0;
        }

        public boolean doEdit(PolicyElementController controller) {
            JPanel editPanel = (JPanel) controller.getComponent();
            // The value is fixed per instance, so every doEdit call on one instance enters the
            // same text.
            TestSwingUtils.simulateTextFieldUserInput(editPanel, "someValue", value);
            return true;
        }
    }
