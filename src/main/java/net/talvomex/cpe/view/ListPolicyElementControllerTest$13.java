/*
 * Edit strategy that types "good" for "someValue" and returns true. While still inside doEdit, it
 * asserts that the object from ListPolicyElementControllerTest._access$000 reports zero rows, so
 * the check runs during the edit.
 */
package net.talvomex.cpe.view;

import javax.swing.JPanel;

import junit.framework.Assert;

import net.talvomex.cpe.api.dom.PolicyDomVetoException;
import net.talvomex.cpe.testdata.TestSwingUtils;

    final class ListPolicyElementControllerTest$13 implements MockListPolicyElementController.EditDialogChangeStrategy {
        private final ListPolicyElementControllerTest test;

        ListPolicyElementControllerTest$13(ListPolicyElementControllerTest test) {
            super();
            this.test = test;
        }

        public int showVetoDialog(String message, PolicyDomVetoException exception) {
            return 0;
        }

        public boolean doEdit(PolicyElementController controller) {
            JPanel editPanel = (JPanel) controller.getComponent();
            TestSwingUtils.simulateTextFieldUserInput(editPanel, "someValue", "good");
            // Because this follows the simulated input, the test fails if typing alone had already
            // added a row.
            Assert.assertEquals(0, ListPolicyElementControllerTest._access$000(
                    test).getRowCount());
            return true;
        }
    }
