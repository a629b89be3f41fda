package net.talvomex.cpe.view;

import junit.framework.Assert;

import net.talvomex.cpe.api.dom.PolicyDomVetoException;

    /**
     * The veto dialog strategy will test a series of user choices. Each call to showVetoDialog() and doEdit() consumes
     * the next scripted answer; verify() checks that all veto dialog answers were used.
     */
    class VetoDialogChangeStrategy implements MockListPolicyElementController.EditDialogChangeStrategy {
        private int[] buttonChoices;

        private int buttonChoicesStepNum = 0;

        private boolean[] editChoices;

        private int editChoicesStepNum = 0;

        public VetoDialogChangeStrategy(int[] buttonChoices) {
            this(buttonChoices, null);
        }

        public VetoDialogChangeStrategy(int[] buttonChoices, boolean[] editChoices) {
            this.buttonChoices = buttonChoices;
            this.editChoices = editChoices;
        }

        public boolean doEdit(PolicyElementController controller) {
            // With no edit choices, every edit is declined and no step is counted.
            if (editChoices == null)
                return false;

            // Fails the test if doEdit is called more times than edit choices were scripted.
            Assert.assertTrue(editChoicesStepNum < editChoices.length);
            return editChoices[editChoicesStepNum++];
        }

        public int showVetoDialog(String message, PolicyDomVetoException exception) {
            // Fails the test if more veto dialogs appear than button answers were scripted.
            Assert.assertTrue(buttonChoicesStepNum < buttonChoices.length);
            return buttonChoices[buttonChoicesStepNum++];
        }

        /**
         * Only the button answers are checked. Unused edit choices do not fail the test.
         */
        public void verify() {
            Assert.assertEquals(buttonChoices.length, buttonChoicesStepNum);
        }
    }
