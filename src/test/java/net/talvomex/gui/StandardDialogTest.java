/*
 * Drives one OK, Cancel and Help dialog twice through runAndAnswer, where the Runnable shows the
 * dialog and the Answer gets the dialog to click its buttons. The first round presses Help, tries
 * OK while the verifier fails, fills the field and presses OK again. The second round presses
 * Cancel. The owner frame, field, verifier and help action are shared by both rounds. One-element
 * arrays carry the frame, the Help count and each round's showDialog result out of the anonymous
 * classes.
 */
package net.talvomex.gui;

import static net.talvomex.gui.DialogRunner.button;
import static net.talvomex.gui.DialogRunner.onEdt;
import static net.talvomex.gui.DialogRunner.runAndAnswer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * The standard dialog with OK, Cancel and Help: Help runs its action, OK closes only when the
 * display verifies, and each button's choice is what showDialog returns.
 */
public class StandardDialogTest {

    @Test(timeout = 60000)
    public void okCancelAndHelp() throws Exception {
        // The anonymous classes can only capture final locals, so one-element arrays hold the
        // values they write and the test reads later.
        final JFrame[] frame = new JFrame[1];
        final JTextField field = new JTextField(10);
        final int[] helped = new int[1];
        // Slot 0 holds the OK round's result and slot 1 the Cancel round's result.
        final int[] result = new int[2];
        onEdt(new Runnable() {
            public void run() {
                frame[0] = new JFrame("owner");
                frame[0].setVisible(true);
            }
        });
        final InputVerifier verifier = new InputVerifier() {
            public boolean verify(JComponent input) {
                // The verifier passes only for a non-empty field, and the field starts empty, so
                // the first OK press must leave the dialog open.
                return field.getText().length() > 0;
            }
        };
        final AbstractAction help = new AbstractAction("Help") {
            public void actionPerformed(ActionEvent e) {
                // Help is clicked only in the first round, so the final check expects a count of
                // exactly 1.
                helped[0]++;
            }
        };
        for (int i = 0; i < 2; i++) {
            // The loop index is copied into a final local so the Answer can tell which round it is
            // in.
            final int run = i;
            runAndAnswer(new Runnable() {
                public void run() {
                    result[run] = StandardDialog.createOkCancelHelp(frame[0], field, verifier, help).showDialog();
                }
            }, new DialogRunner.Answer() {
                public void answer(JDialog dialog) {
                    if (run == 0) {
                        button(dialog, "Help").doClick();
                        button(dialog, "OK").doClick();
                        assertTrue("not verified, still open", dialog.isVisible());
                        // Typing "x" makes the verifier pass, so the next OK press closes the
                        // dialog and showDialog returns OK_OPTION.
                        field.setText("x");
                        button(dialog, "OK").doClick();
                    } else {
                        button(dialog, "Cancel").doClick();
                    }
                }
            });
        }
        // These checks run only after both rounds have finished.
        assertEquals(1, helped[0]);
        assertEquals(StandardDialog.OK_OPTION, result[0]);
        assertEquals(StandardDialog.CANCEL_OPTION, result[1]);
        // The frame was made and shown on the event thread, and it is disposed there as well.
        onEdt(new Runnable() {
            public void run() {
                frame[0].dispose();
            }
        });
    }
}
