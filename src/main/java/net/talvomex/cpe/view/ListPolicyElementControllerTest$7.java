/*
 * Edit strategy that types "bad" for "someValue", then checks before the edit finishes that table
 * cell (0, 3) still renders "good". It also checks that the _access$100 object reports no errors.
 * It returns the okOrCancel flag given at construction.
 */
package net.talvomex.cpe.view;

import javax.swing.JPanel;

import junit.framework.Assert;

import net.talvomex.cpe.api.dom.PolicyDomVetoException;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.testdata.TestSwingUtils;

    final class ListPolicyElementControllerTest$7 implements MockListPolicyElementController.EditDialogChangeStrategy {
        private final boolean okOrCancel;

        private final ListPolicyElementControllerTest test;

        ListPolicyElementControllerTest$7(ListPolicyElementControllerTest test, boolean okOrCancel) {
            super();
            this.test = test;
            this.okOrCancel = okOrCancel;
        }

        public int showVetoDialog(String message, PolicyDomVetoException exception) {
            return 0;
        }

        public boolean doEdit(PolicyElementController controller) {
            JPanel editPanel = (JPanel) controller.getComponent();
            TestSwingUtils.simulateTextFieldUserInput(editPanel, "someValue", "bad");
            // The cell must hold a PolicyElement, or the cast throws. Checking after typing shows
            // the row does not take the typed value before doEdit returns.
            Assert.assertEquals("good", ((PolicyElement) ListPolicyElementControllerTest._access$000(test)
                    .getValueAt(0, 3)).getRenderingValue().renderValue());

            Assert.assertEquals(false, ListPolicyElementControllerTest._access$100(test)
                    .hasErrors());

            // Returning the constructor flag lets one class drive both outcomes of the same edit.
            return okOrCancel;
        }
    }
