/*
 * Scripted veto strategy that simulates typing "blah" for "someValue" in the controller's panel
 * before each edit. It then defers to VetoDialogChangeStrategy for the next scripted edit answer.
 */
package net.talvomex.cpe.view;

import javax.swing.JPanel;

import net.talvomex.cpe.testdata.TestSwingUtils;

    final class ListPolicyElementControllerTest$11 extends ListPolicyElementControllerTest.VetoDialogChangeStrategy {
        private final ListPolicyElementControllerTest test;

        ListPolicyElementControllerTest$11(ListPolicyElementControllerTest test, int[] buttonChoices,
                boolean[] editChoices) {
            // VetoDialogChangeStrategy is an inner class of the test, so its constructor must be
            // called through the enclosing test instance.
            test.super(buttonChoices, editChoices);
            this.test = test;
        }

        public boolean doEdit(PolicyElementController controller) {
            JPanel editPanel = (JPanel) controller.getComponent();
            TestSwingUtils.simulateTextFieldUserInput(editPanel, "someValue", "blah");
            // The superclass returns false when no edit choices were given; otherwise it asserts a
            // choice remains and advances its edit step.
            return super.doEdit(controller);
        }
    }
