/*
 * Uses the sample policy's two choices and one link button in the demo editor. It switches
 * Connection from its relay branch to Direct through radio buttons and Authentication from
 * Password to Token through a combo box, checking the policy XML after each change. It then opens
 * the Network form from the Authentication link in a modal dialog, types a gateway there, and
 * checks the value both in the XML and in the Network form back in the editor.
 */
package net.talvomex.cpe.view;

import static net.talvomex.cpe.view.DemoEditor.field;
import static net.talvomex.cpe.view.DemoEditor.onEdt;
import static net.talvomex.gui.DialogRunner.runAndAnswer;
import static net.talvomex.gui.DialogRunner.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JRadioButton;

import net.talvomex.gui.DialogRunner;

import org.junit.Test;

/**
 * The choices of the sample policy, one shown as radio buttons (Connection) and one as a
 * combo box (Authentication), switch the branch the policy holds; the link of the Authentication
 * form opens the Network form in a dialog, where it is edited.
 */
public class ChoiceAndLinkTest extends EditorFixture {

    @Test(timeout = 120000)
    public void choicesSwitchTheBranchAndALinkOpensItsElementInADialog() throws Exception {
        editor = DemoEditor.open(tmp.getRoot(), DemoEditor.DEMO);
        assertTrue(editor.xml().indexOf("<Relay ") > 0);
        editor.select(".policy.Connection");
        onEdt(new Runnable() {
            public void run() {
                JRadioButton direct = radio(editor.panel, "Direct");
                // The sample starts on the relay branch, so Direct is clear and "Through a relay"
                // is set.
                assertFalse(direct.isSelected());
                assertTrue(radio(editor.panel, "Through a relay").isSelected());
                direct.doClick();
            }
        });
        assertTrue(editor.xml().indexOf("<Direct ") > 0);
        // Choosing Direct replaces the Relay element rather than adding beside it.
        assertTrue(editor.xml().indexOf("<Relay ") < 0);

        editor.select(".policy.Authentication");
        assertTrue(editor.xml().indexOf("<Password ") > 0);
        onEdt(new Runnable() {
            public void run() {
                JComboBox choices = (JComboBox) DialogRunner.find(editor.panel, JComboBox.class, 0);
                assertEquals(2, choices.getItemCount());
                // Index 1 is the second of the two choices; the checks that follow show it is
                // Token.
                choices.setSelectedIndex(1);
                // The Issuer field belongs to the Token branch, so it can be filled only after the
                // combo box has switched to it.
                type(field(editor.panel, "Issuer:"), "sso.example.net");
            }
        });
        // On failure, the message shows the whole XML.
        assertTrue(editor.xml(), editor.xml().indexOf("<Token issuer='sso.example.net'") > 0);
        assertTrue(editor.xml().indexOf("<Password ") < 0);

        final LinkButton link = (LinkButton) DialogRunner.find(editor.panel, LinkButton.class, 0);
        assertNotNull("link button", link);
        // The link is labelled with the name of the element it opens, followed by "...".
        assertEquals("Network...", link.getText());
        runAndAnswer(new Runnable() {
            public void run() {
                link.doClick();
            }
        }, new DialogRunner.Answer() {
            public void answer(JDialog dialog) {
                assertEquals("Network", dialog.getTitle());
                type(field(dialog, "Gateway:"), "192.168.1.254");
                // The dialog is left with Close; the XML check after it shows the typed gateway
                // was kept without any OK.
                DialogRunner.button(dialog, "Close").doClick();
            }
        });
        assertTrue(editor.xml().indexOf("gateway='192.168.1.254'") > 0);
        // the Network form is back in its place in the editor
        editor.select(".policy.Network");
        // The Network form shown in the editor again carries the value typed in the dialog.
        assertEquals("192.168.1.254", field(editor.panel, "Gateway:").getText());
    }

    private static JRadioButton radio(Container c, String text) {
        // Collects every radio button in the container and matches on its text; a miss reports how
        // many buttons were found.
        List radios = new ArrayList();
        DialogRunner.collect(c, JRadioButton.class, radios);
        for (int i = 0; i < radios.size(); i++) {
            if (text.equals(((JRadioButton) radios.get(i)).getText())) {
                return (JRadioButton) radios.get(i);
            }
        }
        throw new AssertionError("no radio button " + text + " in " + radios.size());
    }
}
