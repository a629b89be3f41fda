/*
 * Drives the policy viewer of the sample policy ESPlugin.xml from its type combo box and name
 * list, calling editPolicy, addPolicy, verifyFilename, savePolicy and deletePolicy directly.
 * Sub-policy files are stored in a temporary folder with one folder for each type, and saved files
 * are read back from there as UTF-8. Each call that shows a modal dialog is preceded by
 * DialogRunner.answerNext for that dialog's title and followed by assertAnswered. Editor windows
 * are found among all frames by title, and the policy they edit is taken from their CpePanel.
 */
package net.talvomex.cml.ESPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.talvomex.cpe.plugins.SamplePolicy;
import net.talvomex.cpe.CpePanel;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.model.Policy;
import net.talvomex.gui.DialogRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The policy viewer of the sample policy ESPlugin.xml: it lists the sub-policies named in its
 * value, opens each in its own editor window (a known-accounts file after its password), adds one
 * from the type's default, saves an edited one under its own name and deletes one; the file list
 * beside it shows the stored choice.
 */
public class PolicyViewerTest {

    /**
     * Storage root for the sub-policy files that the first test reads and writes.
     */
    @Rule
    public TemporaryFolder saved = new TemporaryFolder();

    @Test
    public void subPoliciesAreListedOpenedAddedAndDeleted() throws Exception {
        // The type folders are created first because saved sub-policies are written to
        // root/type/name.xml.
        saved.newFolder("networkServices");
        saved.newFolder("assessment");
        // "-f" points the store at the temporary folder.
        SamplePolicy sample = new SamplePolicy(new String[] {"-b", "-f",
            saved.getRoot().getPath(), "SchemaDev/CpeExamples/ESPlugin.xml"});
        PolicyViewerTypeComponent viewer =
            (PolicyViewerTypeComponent) sample.component(".policy.SubPolicies.PolicyViewer");
        JComboBox types = (JComboBox) DialogRunner.find(viewer.getComponent(), JComboBox.class, 0);
        JList names = (JList) DialogRunner.find(viewer.getComponent(), JList.class, 0);
        // The list shows the names of the selected type, with Weekly first.
        assertEquals("Weekly", names.getModel().getElementAt(0));

        // the file list beside it shows the stored choice and leaves it as it is
        JComboBox files = (JComboBox) DialogRunner.find(
            sample.component(".policy.SubPolicies.assessment").getComponent(), JComboBox.class, 0);
        assertEquals("Weekly", files.getSelectedItem());
        assertEquals("Weekly", ((TypeInstance) sample.element(".policy.SubPolicies.assessment")).getValue());

        // a known-accounts file opens after its password is given
        types.setSelectedItem("Known Accounts");
        names.setSelectedIndex(0);
        // The dialog's two password fields both get the same text before OK is pressed.
        DialogRunner.Answerer password = DialogRunner.answerNext("Enter Policy Password",
            new DialogRunner.Answer() {
                public void answer(JDialog dialog) {
                    ((JPasswordField) DialogRunner.find(dialog, JPasswordField.class, 0)).setText("sample");
                    ((JPasswordField) DialogRunner.find(dialog, JPasswordField.class, 1)).setText("sample");
                    SamplePolicy.press(dialog, JOptionPane.OK_OPTION);
                }
            });
        viewer.editPolicy();
        password.assertAnswered();
        JFrame accounts = frame("Known Accounts");
        // The opened known-accounts policy is read as XML text and must hold the sample account.
        assertTrue(policyOf(accounts).getXml().indexOf("user='scanadmin'") > 0);
        accounts.dispose();

        // a new sub-policy starts from the type's default and is saved under the name typed
        types.setSelectedItem("Network Services");
        viewer.addPolicy();
        JFrame added = frame("Network Services");
        // A new sub-policy starts from the type's default, whose name is defaultnetworkServices.
        assertTrue(policyOf(added).getXml().indexOf("name='defaultnetworkServices'") > 0);
        ((JTextField) DialogRunner.find(added, JTextField.class, 0)).setText("Extra");
        // verifyFilename is called before savePolicy so that the typed name Extra is the one used
        // for the file.
        viewer.verifyFilename();
        viewer.savePolicy();
        String savedText = new String(Files.readAllBytes(
            new File(saved.getRoot(), "networkServices/Extra.xml").toPath()), "UTF-8");
        // The file starts with a header of namespace and version, separated by tildes, before the
        // XML declaration.
        assertTrue(savedText.startsWith(
            "http://www.talvomex.net/cml/EnterpriseScanner/networkServices~1.0.0~<?xml"));
        // The newly saved Extra is listed beside the name that was already there.
        assertEquals(2, names.getModel().getSize());

        // an edited sub-policy is saved under its own name, after confirmation, and opens again
        types.setSelectedItem("Assessment");
        names.setSelectedValue("Weekly", false);
        viewer.editPolicy();
        ((TypeInstance) policyOf(frame("Assessment")).getRootPolicyElement().getElementByFullyQualifiedName(
            ".policy.Compliance.XpuMergeControl.bRunXForceChecks")).setValue("false");
        // Weekly already exists, so saving asks to replace it.
        DialogRunner.Answerer replace = DialogRunner.answerNext("Confirm File Replace", OK);
        viewer.savePolicy();
        replace.assertAnswered();
        savedText = new String(Files.readAllBytes(
            new File(saved.getRoot(), "assessment/Weekly.xml").toPath()), "UTF-8");
        assertTrue(savedText.indexOf("bRunXForceChecks=\"false\"") > 0);
        // The name attribute in the saved file is a server path for the assessment folder, not the
        // temporary folder.
        assertTrue(savedText.indexOf("name=\"/var/www/html/viewers/SupportFiles/assessment/Weekly.xml\"") > 0);
        // Replacing Weekly adds no name to the list.
        assertEquals(1, names.getModel().getSize());
        names.setSelectedValue("Weekly", false);
        viewer.editPolicy();
        JFrame reopened = frame("Assessment");
        assertTrue(policyOf(reopened).getXml().indexOf("name='Weekly'") > 0);
        reopened.dispose();
        // The type is switched back so that the list holds Extra again.
        types.setSelectedItem("Network Services");

        // and deleted after confirmation
        names.setSelectedValue("Extra", false);
        DialogRunner.Answerer confirm = DialogRunner.answerNext("Confirm File Delete", OK);
        viewer.deletePolicy();
        confirm.assertAnswered();
        assertEquals(1, names.getModel().getSize());
        // The remaining network services name, Standard, is still in the viewer's value as
        // type:name.
        assertTrue(viewer.getValue().toString().indexOf("networkServices:Standard") >= 0);
    }

    @Test
    public void anEmptyPasswordIsRefusedAndAskedAgain() throws Exception {
        SamplePolicy sample = SamplePolicy.open("ESPlugin.xml");
        PolicyViewerTypeComponent viewer =
            (PolicyViewerTypeComponent) sample.component(".policy.SubPolicies.PolicyViewer");
        ((JComboBox) DialogRunner.find(viewer.getComponent(), JComboBox.class, 0)).setSelectedItem("Known Accounts");
        ((JList) DialogRunner.find(viewer.getComponent(), JList.class, 0)).setSelectedIndex(0);
        // An array holds the later answerer because the anonymous class can only assign through a
        // final reference.
        final DialogRunner.Answerer[] again = new DialogRunner.Answerer[1];
        // OK is pressed with both fields empty, which must be refused.
        DialogRunner.Answerer empty = DialogRunner.answerNext("Enter Policy Password", OK);
        DialogRunner.Answerer refused = DialogRunner.answerNext("Invalid Password",
            new DialogRunner.Answer() {
                public void answer(JDialog dialog) {
                    // The next password prompt is answered before the refusal closes, since it
                    // opens as soon as this dialog goes away.
                    again[0] = DialogRunner.answerNext("Enter Policy Password", PASSWORD);
                    dialog.dispose();
                }
            });
        try {
            viewer.editPolicy();
            empty.assertAnswered();
            refused.assertAnswered();
            again[0].assertAnswered();
            assertTrue(policyOf(frame("Known Accounts")).getXml().indexOf("user='scanadmin'") > 0);
        } finally {
            // Closes every window even when an assertion fails, so no editor frame or dialog is
            // left for later tests.
            DialogRunner.disposeWindows();
        }
    }

    /** Gives the sample password in both fields and presses OK. */
    private static final DialogRunner.Answer PASSWORD = new DialogRunner.Answer() {
        public void answer(JDialog dialog) {
            ((JPasswordField) DialogRunner.find(dialog, JPasswordField.class, 0)).setText("sample");
            ((JPasswordField) DialogRunner.find(dialog, JPasswordField.class, 1)).setText("sample");
            SamplePolicy.press(dialog, JOptionPane.OK_OPTION);
        }
    };

    /** Presses OK in a confirmation. */
    private static final DialogRunner.Answer OK = new DialogRunner.Answer() {
        public void answer(JDialog dialog) {
            SamplePolicy.press(dialog, JOptionPane.OK_OPTION);
        }
    };

    /** The visible editor window with the title. */
    private static JFrame frame(String title) {
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++) {
            // Only a showing frame counts, so windows already disposed by earlier steps are passed
            // over.
            if (frames[i].isShowing() && title.equals(frames[i].getTitle())) {
                return (JFrame) frames[i];
            }
        }
        throw new AssertionError("no window " + title);
    }

    private static Policy policyOf(JFrame frame) {
        CpePanel panel = (CpePanel) DialogRunner.find(frame.getContentPane(), CpePanel.class, 0);
        assertNotNull(panel);
        // The panel's policy is cast to Policy so that its XML and elements can be read.
        return (Policy) panel.getPolicyDomPolicy();
    }
}
