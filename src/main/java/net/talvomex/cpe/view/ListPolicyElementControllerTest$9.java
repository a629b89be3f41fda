/*
 * Edit strategy that only inspects. It finds the "choiceAttr" panel in the controller, then the
 * component named "TextField" inside it, and asserts that it shows "blah blah", the text
 * ListPolicyElementControllerTest$8 enters. It returns true.
 */
package net.talvomex.cpe.view;

import javax.swing.JPanel;
import javax.swing.JTextField;

import junit.framework.Assert;

import net.talvomex.cpe.api.dom.PolicyDomVetoException;
import net.talvomex.cpe.testdata.TestSwingUtils;

    final class ListPolicyElementControllerTest$9 implements MockListPolicyElementController.EditDialogChangeStrategy {
        private final ListPolicyElementControllerTest test;

        ListPolicyElementControllerTest$9(ListPolicyElementControllerTest test) {
            super();
            this.test = test;
        }

        public int showVetoDialog(String message, PolicyDomVetoException exception) {
            return 0;
        }

        public boolean doEdit(PolicyElementController controller) {
            JPanel choicePanel = (JPanel) TestSwingUtils.getComponentByName(controller, "choiceAttr");
            // Both lookups are cast, so the outer component must be a JPanel and the inner one a
            // JTextField.
            JTextField field = (JTextField) TestSwingUtils.getComponentByName(choicePanel, "TextField");
            Assert.assertEquals("blah blah", field.getText());
            return true;
        }
    }
