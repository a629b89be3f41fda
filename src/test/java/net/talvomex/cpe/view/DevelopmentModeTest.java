/*
 * Opens the demo editor with -d and -i and waits for the Schema Errors/Warnings button to appear.
 * It checks the button's Ctrl+M binding and that its dialog shows each log buffer that holds text.
 * Then it breaks a schema identity constraint and checks that saving shows the validation failure
 * and leaves the file unchanged, and that the corrected policy is saved.
 */
package net.talvomex.cpe.view;

import static net.talvomex.gui.DialogRunner.runAndAnswer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

import net.talvomex.cpe.CpeLogConstants;
import net.talvomex.cpe.Log;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.gui.DialogRunner;

import org.junit.Test;

/**
 * In development mode (-d) the Schema Errors/Warnings button (Ctrl+M) shows what loading
 * the policy logged, and saving validates the policy against its schema first; with -i a policy
 * the schema rejects is not saved, and once corrected it is.
 */
public class DevelopmentModeTest extends EditorFixture {

    @Test(timeout = 120000)
    public void theLogIsShownAndSchemaValidationRunsBeforeSave() throws Exception {
        editor = DemoEditor.open(tmp.getRoot(), DemoEditor.DEMO, "-d", "-i");
        final AbstractButton errors = DialogRunner.button(editor.panel, "Schema Errors/Warnings");
        // The button shows only once something has been logged, which may happen after open
        // returns, so this polls up to 100 times at 50 ms each, about five seconds.
        for (int i = 0; i < 100 && !errors.isShowing(); i++) {
            Thread.sleep(50);
        }
        assertTrue("the button shows once something is logged", errors.isShowing());
        // The keystroke is looked up in the panel's ancestor-of-focused-component input map and
        // resolved through its action map, so the assertion ties Ctrl+M to the button's own
        // action.
        Object key = editor.panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                .get(KeyStroke.getKeyStroke(KeyEvent.VK_M, ActionEvent.CTRL_MASK));
        assertEquals(errors.getAction(), editor.panel.getActionMap().get(key));
        runAndAnswer(new Runnable() {
            public void run() {
                errors.doClick();
            }
        }, new DialogRunner.Answer() {
            public void answer(JDialog dialog) throws Exception {
                assertEquals("Missing Keys", dialog.getTitle());
                String shown = ((JTextArea) DialogRunner.find(dialog, JTextArea.class, 0)).getText();
                // Only buffers that hold text must appear in the dialog, each verbatim, and at
                // least one of the five must hold text.
                CpeLogConstants[] buffers = {CpeLogConstants.MISSING_KEYS, CpeLogConstants.MISSING_HELP,
                    CpeLogConstants.ICON_ERROR, CpeLogConstants.UNSUPPORTED_SIMPLE_TYPE,
                    CpeLogConstants.UNRENDERABLE_CONTENT};
                int logged = 0;
                for (int i = 0; i < buffers.length; i++) {
                    if (!Log.isEmpty(buffers[i])) {
                        logged++;
                        assertTrue(shown, shown.indexOf(Log.bufferToString(buffers[i])) >= 0);
                    }
                }
                assertTrue(logged > 0);
                DemoEditor.press("OptionPane.okButtonText").answer(dialog);
            }
        });

        // Two services on one port: only the schema's identity constraint forbids it.
        final ListPolicyElement services = (ListPolicyElement) editor.list(".policy.Service").getModel();
        // The second service's port is set on the model directly, bypassing the form, to match the
        // first service's port 80.
        services.get(1).getTypeInstance("port").setValue("80");
        // The file as it was before the failing save, for proof that the save writes nothing.
        final String saved = editor.savedXml();
        final List details = new ArrayList();
        // The two answers handle, in order, the validation details dialog and then the Invalid
        // Policy notice.
        runAndAnswer(save(editor), new DialogRunner.Answer() {
            public void answer(JDialog dialog) {
                assertEquals("Schema Validation Failed", dialog.getTitle());
                // The details are read from the second JTextArea in the dialog.
                details.add(((JTextArea) DialogRunner.find(dialog, JTextArea.class, 1)).getText());
                DialogRunner.button(dialog, "OK").doClick();
            }
        }, new DialogRunner.Answer() {
            public void answer(JDialog dialog) throws Exception {
                assertEquals("Invalid Policy", dialog.getTitle());
                DemoEditor.press("OptionPane.okButtonText").answer(dialog);
            }
        });
        // The details name the ServicePort constraint.
        assertTrue(details.toString(), details.toString().indexOf("ServicePort") >= 0);
        assertEquals(saved, editor.savedXml());

        // With the ports apart again the policy passes and is saved.
        services.get(1).getTypeInstance("port").setValue("5353");
        // With no answers given, the save must complete without opening any dialog.
        runAndAnswer(save(editor));
        // Port 5353 differs from the first service's 80, so the constraint holds and the save is
        // written.
        assertTrue(editor.savedXml().indexOf("name='dns' port='5353'") > 0);
    }

    /**
     * Wraps the Save action, invoked with a null event, as a Runnable for runAndAnswer.
     */
    private static Runnable save(final DemoEditor editor) {
        return new Runnable() {
            public void run() {
                editor.panel.getSaveAction().actionPerformed(null);
            }
        };
    }
}
