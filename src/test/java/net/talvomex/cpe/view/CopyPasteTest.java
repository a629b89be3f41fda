/*
 * Copies the mail row of the demo's Service list and tries to paste it in three places: the Rule
 * list of the same policy, the Service list of a revised policy with the same schema version, and
 * the Service list of a copy whose schema-version is 1.1.0. The copied row is pasted after its own
 * editor has closed. Only the second paste goes through. The two refusals are each answered
 * through pasteRefused.
 */
package net.talvomex.cpe.view;

import static net.talvomex.cpe.view.DemoEditor.button;
import static net.talvomex.cpe.view.DemoEditor.column;
import static net.talvomex.cpe.view.DemoEditor.onEdt;
import static net.talvomex.cpe.view.DemoEditor.selectRow;
import static net.talvomex.cpe.view.DemoEditor.table;
import static net.talvomex.gui.DialogRunner.runAndAnswer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JDialog;

import net.talvomex.gui.DialogRunner;

import org.junit.Test;

/**
 * List rows copied to the clipboard in one policy are pasted into the same list of
 * another; the paste is refused in a list of another type, and in a policy of another version of
 * the schema (Demo 1.1.0, as the policy converter writes it).
 */
public class CopyPasteTest extends EditorFixture {

    @Test(timeout = 120000)
    public void rowsArePastedIntoAListOfTheSameTypeAndVersionOnly() throws Exception {
        editor = DemoEditor.open(tmp.getRoot(), DemoEditor.DEMO);
        final ListPolicyElementController services = editor.list(".policy.Service");
        onEdt(new Runnable() {
            public void run() {
                // The row is chosen by its Name text, so its position in the table does not
                // matter.
                selectRow(table(services), "Name", "mail");
                button(services, services.getCopyAction()).doClick();
            }
        });
        final ListPolicyElementController rules = editor.list(".policy.Rule");
        // Rule is a list of another type, so the paste is refused and the rules stay as they were.
        pasteRefused(rules);
        assertEquals("[allowLan, denyAll]", column(table(rules), "Name").toString());
        editor.close();

        // DEMO_REVISED has a different file name from Demo.xml, so its copy does not collide in
        // the shared folder, where Files.copy would throw if the target existed.
        editor = DemoEditor.open(tmp.getRoot(), DemoEditor.DEMO_REVISED);
        final ListPolicyElementController revised = editor.list(".policy.Service");
        assertEquals("[web, dns, ssh]", column(table(revised), "Name").toString());
        onEdt(new Runnable() {
            public void run() {
                button(revised, revised.getPasteAction()).doClick();
            }
        });
        // The pasted row is added at the end of the list.
        assertEquals("[web, dns, ssh, mail]", column(table(revised), "Name").toString());
        // The whole row is carried over, port, protocol and tag included, not just its name.
        assertTrue(editor.xml().indexOf("name='mail' port='25' protocol='tcp' tag='svc-mail'") > 0);
        editor.close();

        File newer = new File(tmp.getRoot(), "Demo1_1.xml");
        // The version is changed by plain text replacement on the sample's bytes, written to a new
        // name beside the existing Demo.xml copy. If the sample spells the attribute differently,
        // nothing is replaced and the check after opening fails.
        Files.write(newer.toPath(), new String(Files.readAllBytes(new File(DemoEditor.DEMO).toPath()),
                StandardCharsets.UTF_8).replace("schema-version=\"1.0.0\"", "schema-version=\"1.1.0\"")
                .getBytes(StandardCharsets.UTF_8));
        editor = DemoEditor.openFile(newer);
        // The editor writes attributes with single quotes, while the replaced text in the file
        // uses double quotes.
        assertTrue(editor.xml().indexOf("schema-version='1.1.0'") > 0);
        final ListPolicyElementController newerServices = editor.list(".policy.Service");
        pasteRefused(newerServices);
        // The refused paste leaves the demo's own three services.
        assertEquals("[web, dns, mail]", column(table(newerServices), "Name").toString());
    }

    private static void pasteRefused(final ListPolicyElementController list) throws Exception {
        runAndAnswer(new Runnable() {
            public void run() {
                button(list, list.getPasteAction()).doClick();
            }
        }, new DialogRunner.Answer() {
            public void answer(JDialog dialog) throws Exception {
                assertEquals("Cannot Paste", dialog.getTitle());
                // OK is found by the look-and-feel text under OptionPane.okButtonText, not by a
                // fixed label.
                DemoEditor.press("OptionPane.okButtonText").answer(dialog);
            }
        });
    }
}
